/*
 * Shows the weekly ad image from WeeklyAdHelper in an untitled dialog with a close button and an
 * add button. The constructor does not call show(), so the caller must. Adding marks the ad as in
 * the shopping cart, hides the add button and refreshes the count in ActMain.tvShoppingListCount,
 * which must already be set when the button is clicked.
 */
package de.braveren.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import de.braveren.R;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

public class DialogAktion extends Dialog implements View.OnClickListener
{
	private Context context;
	private ImageView ivAdd;

	public DialogAktion(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.dialog_aktion);

		final ImageView ivAktion = (ImageView) findViewById(R.id.dialog_aktion_iv_aktion);
		final Bitmap bitmap = WeeklyAdHelper.getInstance(context).getWeeklyAdBitmap();
		if (bitmap == null)
			dismiss();
		final Drawable drawable = new BitmapDrawable(bitmap);
		ivAktion.setImageDrawable(drawable);

		final ImageView ivDismiss = (ImageView) findViewById(R.id.dialog_aktion_iv_dismiss);
		// bringToFront raises each button above the ad image in its parent's drawing order, so it
		// stays clickable over the picture.
		ivDismiss.bringToFront();
		ivDismiss.setOnClickListener(this);

		ivAdd = (ImageView) findViewById(R.id.dialog_aktion_add_button);
		ivAdd.bringToFront();
		ivAdd.setOnClickListener(this);

		// The add button appears only while the ad is not yet in the cart, so each dialog can add
		// it once.
		if (WeeklyAdHelper.getInstance(context).isInShoppingCart())
			ivAdd.setVisibility(View.GONE);
		else
			ivAdd.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.dialog_aktion_iv_dismiss == v.getId())
			dismiss();
		else if (R.id.dialog_aktion_add_button == v.getId())
		{
			WeeklyAdHelper.getInstance(context).setIntoShoppingCart(true);
			ivAdd.setVisibility(View.GONE);
			ActMain.tvShoppingListCount.setText(ShoppingListHelper.getInstance(context).getShoppingListSize());
		}
	}
}
