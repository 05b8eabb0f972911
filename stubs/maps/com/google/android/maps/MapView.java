// Stand-in for the Google Maps add-on's MapView: a View that layouts inflate, with a controller
// and a list of overlays. A map renderer is not rebuilt; it shows a plain placeholder colour.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.rgb(200, 230, 201));
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public GeoPoint getMapCenter()
	{
		return controller.getCenter();
	}
}
