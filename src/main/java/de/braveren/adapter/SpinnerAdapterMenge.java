package de.braveren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Unit choices for DialogMenge; each item is the name of a Deal.ProductUnit.
 */
public class SpinnerAdapterMenge extends ArrayAdapter<String>
{
	public SpinnerAdapterMenge(Context context, ArrayList<String> units)
	{
		super(context, android.R.layout.simple_spinner_item, units);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
