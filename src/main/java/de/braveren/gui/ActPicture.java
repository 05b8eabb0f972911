/*
 * Looks up the large image of one shopping list entry by the id passed in the intent and shows it,
 * with report timing around the visible stretch.
 */
package de.braveren.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.shoppinglist.ShoppingListHelper;

/**
 * Shows the large image of the shopping list entry at the "shoppingListID" extra.
 */
public class ActPicture extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_picture);

		// Without the extra, the id falls back to 0 and the lookup runs for that id.
		int shoppingListID = getIntent().getIntExtra("shoppingListID", 0);
		ImageView iv = (ImageView) findViewById(R.id.imageview_picture);
		iv.setImageBitmap(ShoppingListHelper.getInstance(getApplicationContext()).getShoppinglistEntryLargeImageById(shoppingListID));
	}

	@Override
	protected void onStart()
	{
		Report.startTime();
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		Report.stopTime();
		super.onPause();
	}
}
