// Stand-in for the Google Maps add-on's MapController: it keeps the centre that it is given for
// its MapView; no map is rendered, so the zoom level is taken and dropped.
package com.google.android.maps;

public class MapController
{
	private GeoPoint center;

	public int setZoom(int zoomLevel)
	{
		return zoomLevel;
	}

	public void animateTo(GeoPoint point)
	{
		center = point;
	}

	GeoPoint getCenter()
	{
		return center;
	}
}
