/*
 * Lists every store from StoreHelper through AdapterListSortedAlphabetic. A tap opens
 * ActStoreDetails with the tapped store's kdnr. Report timing starts in onStart and stops in
 * onPause.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.stores.AdapterListSortedAlphabetic;
import de.braveren.stores.StoreHelper;

public class ActStoreListSortedAlphabetic extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
		
		setContentView(R.layout.act_store_list_sorted_alphabetic);
		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_stores_sorted);
		
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		RelativeLayout rlShoppingcart = (RelativeLayout) findViewById(R.id.header_layout_shoppingcart);
		rlShoppingcart.setVisibility(View.GONE);
				
		final ListView lv = (ListView)findViewById(R.id.act_store_list_sorted_listview);
		// The adapter is built from the context alone, so the rows it shows come from its own
		// source.
		lv.setAdapter(new AdapterListSortedAlphabetic(getApplicationContext()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long l) 
			{
				Intent i = new Intent(getApplicationContext(), ActStoreDetails.class);
				// The tapped position indexes storeHelper.getStores(), so the adapter's rows must
				// follow that list's order. ActStoreListSortedDistance sorts this same shared list
				// in place.
				i.putExtra("storeKdnr", storeHelper.getStores().get(pos).getKdnr());
				
				startActivity(i);
			}
		});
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
