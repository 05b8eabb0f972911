// Stand-in for the Google Maps add-on's MapActivity (no registry serves the add-on): an Activity
// that asks its subclass whether a route is shown, and nothing more.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
