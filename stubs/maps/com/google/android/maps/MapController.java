// Stand-in for the Google Maps add-on's MapController: it keeps the zoom level and the centre
// that it is given for its MapView; no map is rendered.
package com.google.android.maps;

public class MapController
{
	private int zoom;
	private GeoPoint center;

	public int setZoom(int zoomLevel)
	{
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point)
	{
		center = point;
	}

	int getZoom()
	{
		return zoom;
	}

	GeoPoint getCenter()
	{
		return center;
	}
}
