/*
 * Holds one product category's ID, sort position, display name and icon file name, and loads that
 * icon as a Drawable from the assets folder drawable_categories.
 */
package de.braveren.deals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Category
{
	private int id;
	private int sortOrder;
	private String name;
	private String file;

	public Category(int id, int sortOrder, String name, String file)
	{
		this.id = id;
		this.sortOrder = sortOrder;
		this.name = name;
		this.file = file;
	}

	public int getId()
	{
		return id;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public String getName()
	{
		return name;
	}

	public String getFile()
	{
		return file;
	}
	
	/**
	 * A missing asset makes open throw an IOException, which is logged, and null is returned, so
	 * callers must cope with a category that has no icon.
	 */
	public Drawable getDrawable(Context context)
	{
		Drawable drawable = null;
		try
		{
			InputStream is = context.getAssets().open("drawable_categories/" + file);
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} 
		catch (IOException e)
		{
			Log.e("Category", "getDrawable", e);
		}
		return drawable;
	}

	@Override
	public String toString()
	{
		return id + " " + name + " " + file;
	}
}
