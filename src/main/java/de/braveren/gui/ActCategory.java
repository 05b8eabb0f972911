/*
 * Shows the category list under a header that holds a title and a shopping-list counter. Tapping a
 * category opens ActDeals for it, and tapping the cart icon opens ActShoppingList. The counter is
 * set in onCreate and refreshed in onResume, so changes made on other screens appear when the user
 * comes back. onStart and onPause mark the visible stretch for Report.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.adapter.BaseAdapterCategory;
import de.braveren.prospects.ProspectHelper;
import de.braveren.reporting.Report;
import de.braveren.shoppinglist.ShoppingListHelper;

public class ActCategory extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ShoppingListHelper shoppingListHelper;
	private TextView tvShoppingListCount;

	/**
	 * Set the ShoppingListSize on resume (if it has been altered in the
	 * shoppinglist)
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display the counter is written
		// twice.
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category);
		shoppingListHelper = ShoppingListHelper.getInstance(getApplicationContext());

		// set title in headerbar
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(ProspectHelper.getInstance(getApplicationContext()).getTitleString());

		// headerbar shopping cart image
		ImageView ivShoppingList = (ImageView) findViewById(R.id.header_shoppingcart);
		ivShoppingList.setOnClickListener(this);
		tvShoppingListCount = (TextView) findViewById(R.id.header_shoppingcart_counter);
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());

		ListView lv = (ListView) findViewById(R.id.category_list);
		BaseAdapterCategory adapter = new BaseAdapterCategory(getApplicationContext());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

	}

	/** Set callback on the image in headerbar to start shopping list */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(getApplicationContext(), ActShoppingList.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), ActDeals.class);
		// The adapter's item id is passed as the category id; ActDeals reads the "catID" extra
		// with 0 as the default, so both keys must match.
		intent.putExtra("catID", (int) id);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		// Paired with Report.stopTime in onPause.
		Report.startTime();
		super.onStart();
	}

	@Override
	protected void onPause() {
		Report.stopTime();
		super.onPause();
	}

}
