/*
 * Serves as the store menu. Its buttons open the distance list, the alphabetic list, the favorite
 * store's details, or a zip search. The favorite row is refreshed from StoreHelper on every
 * onResume, so a favorite chosen in ActStoreDetails shows up when the user returns here. All
 * buttons share the single onClick below, which switches on the view id.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.stores.Store;
import de.braveren.stores.StoreHelper;

import java.util.ArrayList;

public class ActStores extends Activity implements View.OnClickListener
{
	/**
	 * Set in onResume. The favorite-store branch of onClick reads its kdnr.
	 */
	private Store favStore;

	@Override
	protected void onResume()
	{
		super.onResume();
		
		LinearLayout llFavStore = (LinearLayout) findViewById(R.id.act_stores_ll_fav_store);
		TextView btnFavStore = (TextView)findViewById(R.id.act_stores_tv_fav_Store);
		
		StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
		this.favStore = storeHelper.getFavStore();
		// This only makes the row visible. Its starting visibility comes from the layout.
		if(this.favStore != null)
		{
			llFavStore.setVisibility(LinearLayout.VISIBLE);
			btnFavStore.setText(this.favStore.getName());
		}
		btnFavStore.setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_stores);
		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_stores);
		
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		RelativeLayout rlShoppingcart = (RelativeLayout) findViewById(R.id.header_layout_shoppingcart);
		rlShoppingcart.setVisibility(View.GONE);
		
		// Focus goes to the title, so the zip field is not focused when the screen opens.
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocus();
		
		ImageView btnSearch = (ImageView)findViewById(R.id.act_stores_btn_search);
		TextView btnNear = (TextView)findViewById(R.id.act_stores_tv_near);
		TextView btnSorted = (TextView)findViewById(R.id.act_stores_tv_sorted);
		
		btnSearch.setOnClickListener(this);
		btnNear.setOnClickListener(this);
		btnSorted.setOnClickListener(this);
	}
	
	public void onClick(View v) 
	{
		if(R.id.act_stores_tv_near == v.getId())
		{
			Intent i = new Intent(getApplicationContext(), ActStoreListSortedDistance.class);
			startActivity(i);
		}
		else if(R.id.act_stores_tv_sorted == v.getId())
		{
			Intent i = new Intent(getApplicationContext(), ActStoreListSortedAlphabetic.class);
			startActivity(i);
		}
		else if(R.id.act_stores_tv_fav_Store == v.getId())
		{
			Intent i = new Intent(getApplicationContext(), ActStoreDetails.class);
			i.putExtra("storeKdnr", this.favStore.getKdnr());
			
			startActivity(i);
		}
		else if(R.id.act_stores_btn_search == v.getId())
		{
			EditText etZip = (EditText) findViewById(R.id.act_stores_et_zip);
			String sZip = etZip.getText().toString();
			// An empty field shows a hint toast and starts nothing.
			if(sZip.length() == 0)
			{
				Toast.makeText(getApplicationContext(), this.getString(R.string.act_stores_enter_zip), Toast.LENGTH_LONG).show();
			}
			else
			{
				StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
				
				ArrayList<Store> storesByZip = storeHelper.getStoresByZip(sZip);
				// Zero matches show a toast and no list is opened. Otherwise only the zip text is
				// passed on, and ActStoreListSortedZip runs the lookup again.
				if(storesByZip.size()==0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.act_stores_no_store_found), Toast.LENGTH_LONG).show();
				else
				{
					Intent i = new Intent(this, ActStoreListSortedZip.class);
					i.putExtra("zip", sZip);
		            startActivity(i);
				}
			}
		}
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
