package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.adapter.BaseAdapterDeals;
import de.braveren.deals.CategoryHelper;
import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.reporting.Report;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.util.ArrayList;

/**
 * Deals of one category, picked by the "catID" extra.
 */
public class ActDeals extends Activity implements View.OnClickListener {

	/**
	 * Public static so code outside this activity can reach the current counter and adapter; each
	 * onCreate and onResume sets both to this instance's views.
	 */
	public static TextView tvShoppingListCount;
	private ShoppingListHelper shoppingListHelper;
	private DealHelper dealHelper;
	public static BaseAdapterDeals adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Another deals screen may have replaced the static views; this screen's own come back.
		adapter = (BaseAdapterDeals) ((ListView) findViewById(R.id.lv_deals)).getAdapter();
		tvShoppingListCount = (TextView) findViewById(R.id.header_shoppingcart_counter);
		// Redraws rows that may have changed while another screen was on top, such as items added
		// to the shopping list.
		adapter.notifyDataSetChanged();
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves shopping list and deal state whenever the screen leaves the foreground, so changes
		// made here persist.
		shoppingListHelper.save();
		dealHelper.save();
		Report.stopTime();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get catID from the intent
		int iCategoryId = getIntent().getIntExtra("catID", 0);

		// Get category Name
		CategoryHelper categoryHelper = CategoryHelper.getInstance(getApplicationContext());
		String sCategoryName = categoryHelper.getCategoryNameById(iCategoryId);

		// Get the helpers and the deals of the category
		shoppingListHelper = ShoppingListHelper.getInstance(getApplicationContext());
		dealHelper = DealHelper.getInstance(getApplicationContext());
		ArrayList<Deal> deals = dealHelper.getDealsForCategory(iCategoryId);

		setContentView(R.layout.act_deals);

		// set title in headerbar
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(sCategoryName.toUpperCase());

		// headerbar shopping cart counter
		tvShoppingListCount = (TextView) findViewById(R.id.header_shoppingcart_counter);
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());

		// ImageView to start the shopping list
		ImageView ivShoppingList = (ImageView) findViewById(R.id.header_shoppingcart);
		ivShoppingList.setOnClickListener(this);

		// Add the listAdapter to the deals
		ListView listView = (ListView) findViewById(R.id.lv_deals);
		adapter = new BaseAdapterDeals(this, deals);
		listView.setAdapter(adapter);

	}

	/** Set callback on the image in headerbar to start shopping list */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(getApplicationContext(), ActShoppingList.class));
	}

	@Override
	protected void onStart() {
		Report.startTime();
		super.onStart();
	}

}
