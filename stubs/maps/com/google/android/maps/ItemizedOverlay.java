// Stand-in for the Google Maps add-on's ItemizedOverlay: the items that a subclass hands over
// through createItem and size once it calls populate (the marker drawable is not drawn).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position)
	{
		return items.get(position);
	}
}
