/*
 * Keeps its pins in a list and hands them to the base overlay through size and createItem, which
 * the overlay reads when populate runs.
 */
package de.braveren.stores;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay that marks the added items with the given pin drawable.
 */
public class ItemizedOverlayMapEdeka extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public ItemizedOverlayMapEdeka(Drawable defaultMarker)
	{
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay)
	{
		overlays.add(overlay);
		// populate has to follow each change to the list, so the overlay reads the new count and
		// items before the map draws them.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return overlays.get(i);
	}

	@Override
	public int size()
	{
		return overlays.size();
	}
}
