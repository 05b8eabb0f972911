/*
 * Edits the amount of one shopping list entry, chosen by its position in ShoppingListHelper's
 * list, which must be a valid index. The user types a number. When the entry's deal gives no unit,
 * a spinner of every Deal.ProductUnit name lets them pick one. Yes with non-empty text stores the
 * count and unit and saves the whole list, and every click closes the dialog.
 */
package de.braveren.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.adapter.SpinnerAdapterMenge;
import de.braveren.deals.Deal;
import de.braveren.shoppinglist.ShoppingListEntries;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.util.ArrayList;

public class DialogMenge extends Dialog implements View.OnClickListener
{
	private Spinner spinner;
	private EditText et;
	private ShoppingListHelper shoppingListHelper = null;
	private ShoppingListEntries sle;

	public DialogMenge(Context context, int position)
	{
		super(context);

		shoppingListHelper = ShoppingListHelper.getInstance(context);
		sle = shoppingListHelper.getShoppingList().get(position);

		setContentView(R.layout.dialog_menge);

		et = (EditText) findViewById(R.id.dialog_menge_et);
		((TextView) findViewById(R.id.dialog_menge_tv)).setText("Hinweis:\nGeben Sie 0 ein um die eingebene Menge zu l\u00f6schen");
		spinner = (Spinner) findViewById(R.id.dialog_menge_spinner);
		// The spinner stays hidden unless the block below fills it, and onClick reads it only
		// under that same condition.
		spinner.setVisibility(View.INVISIBLE);

		// Without a unit from the deal the user picks one
		if (sle.getDeal() == null || sle.getDeal().getProductUnit() == null)
		{
			ArrayList<String> array = new ArrayList<String>();

			for (Deal.ProductUnit p : Deal.ProductUnit.values())
			{
				// These are the enum constants' own names, so valueOf in onClick turns the
				// selected item straight back into its unit.
				array.add(p.name());
			}

			spinner = (Spinner) findViewById(R.id.dialog_menge_spinner);
			spinner.setAdapter(new SpinnerAdapterMenge(context, array));
			spinner.setVisibility(View.VISIBLE);

		}
		this.setTitle("Menge \u00e4ndern ");

		Button btnYes = (Button) findViewById(R.id.dialog_menge_btn_yes);
		Button btnNo = (Button) findViewById(R.id.dialog_menge_btn_no);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		// Opens the soft keyboard together with the dialog so the number can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dialog_menge_btn_yes && et.getEditableText().toString() != null && !et.getEditableText().toString().equalsIgnoreCase(""))
		{
			int menge = new Integer(et.getEditableText().toString());
			sle.setProductCount(menge);

			// Same test as in the constructor: the unit is read from the spinner only when the
			// spinner was shown and filled.
			if (sle.getDeal() == null || sle.getDeal().getProductUnit() == null)
			{
				sle.setProductUnit(Deal.ProductUnit.valueOf(spinner.getSelectedItem().toString()));
			}
			shoppingListHelper.save();
		}
		this.dismiss();
	}
}
