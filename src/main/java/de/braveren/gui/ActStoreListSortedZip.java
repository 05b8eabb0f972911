/*
 * Lists the stores that match the zip passed in the "zip" extra. It reuses the distance list's
 * layout and "near" title, with the alphabetic adapter fed the matched list. A tap opens
 * ActStoreDetails for the store at that position. ActStores checks that the search finds stores
 * before starting this screen.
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
import de.braveren.stores.Store;
import de.braveren.stores.StoreHelper;

import java.util.ArrayList;

public class ActStoreListSortedZip extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
		String sZip = getIntent().getStringExtra("zip");
		// This repeats the lookup ActStores already ran for its emptiness check. The same list
		// feeds the adapter and the click handler.
		final ArrayList<Store> stores = storeHelper.getStoresByZip(sZip);
				
		setContentView(R.layout.act_store_list_sorted_distance);
		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_stores_near);
		
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		RelativeLayout rlShoppingcart = (RelativeLayout) findViewById(R.id.header_layout_shoppingcart);
		rlShoppingcart.setVisibility(View.GONE);
		
		final ListView lv = (ListView)findViewById(R.id.act_store_list_sorted_listview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long l) 
			{
				Intent i = new Intent(getApplicationContext(), ActStoreDetails.class);
				// The position indexes the local `stores` list, the same one given to the adapter,
				// not the shared list from getStores().
				i.putExtra("storeKdnr", stores.get(pos).getKdnr());
				
				startActivity(i);
			}
		});
		
		AdapterListSortedAlphabetic adapter = new AdapterListSortedAlphabetic(getApplicationContext(), stores);
		lv.setAdapter(adapter);
	}
	
	@Override
	protected void onStart()
	{
		// Timing starts in onStart and stops in onPause.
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
