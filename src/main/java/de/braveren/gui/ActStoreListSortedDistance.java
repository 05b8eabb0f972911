/*
 * The list opens with distances from the cached network fix, or from a blank location when there
 * is none. It then asks for live network fixes. The first fix that arrives recomputes the
 * distances, sorts the shared store list and redraws the rows. Taps open ActStoreDetails for the
 * store at that position in the shared list.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.stores.AdapterListSortedDistance;
import de.braveren.stores.ComparatorStoreDistance;
import de.braveren.stores.StoreHelper;

import java.util.Collections;

/**
 * Lists stores by distance from the last network fix. As a LocationListener it recomputes the
 * distances and the order once when a new fix arrives.
 */
public class ActStoreListSortedDistance extends Activity implements LocationListener
{
	/**
	 * Kept as a field so onLocationChanged can tell it that the list was reordered.
	 */
	private AdapterListSortedDistance adapter;
	/**
	 * Kept so onLocationChanged can unregister this listener.
	 */
	private LocationManager locationManager;
	private StoreHelper storeHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.storeHelper = StoreHelper.getInstance(getApplicationContext());		
		
		this.locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// This reads only the cached fix and may return null.
		Location location = this.locationManager.getLastKnownLocation("network");
		Location actLocation;
		// Without a cached fix, a new Location is used, and its latitude and longitude default to
		// 0,0. Distances are then measured from there until a real fix arrives.
		if(location==null)
			actLocation = new Location("");
		else
			actLocation = location;
		
		// Distances are updated before the adapter is created, so the first rows drawn already
		// carry them. onCreate does not sort the list itself.
		this.storeHelper.updateDistance(actLocation);
				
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
				// The position indexes storeHelper.getStores(). onLocationChanged re-sorts that
				// list and notifies the adapter, so rows and indices stay aligned.
				i.putExtra("storeKdnr", storeHelper.getStores().get(pos).getKdnr());
				
				startActivity(i);
			}
		});
		
		this.adapter = new AdapterListSortedDistance(getApplicationContext());
		lv.setAdapter(adapter);
		// minTime 0 and minDistance 0 ask for the next network fix as soon as one is available.
		this.locationManager.requestLocationUpdates("network", 0, 0, this);

		// Tells the user that the cached position is in use while a current one is sought.
		Toast.makeText(getApplicationContext(), "Benutze letzte bekannte Position\n\nErmittle aktuelle Position", Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles a single fix. Distances are recomputed, the stores are sorted again, nearest first,
	 * the list is redrawn and this listener is removed, so later fixes are ignored.
	 */
	public void onLocationChanged(Location location)
	{
		Toast.makeText(getApplicationContext(), "Neue Position ermittelt", Toast.LENGTH_LONG).show();

		this.storeHelper.updateDistance(location);
		// The same list that the adapter shows and the click handler indexes.
		Collections.sort(this.storeHelper.getStores(), new ComparatorStoreDistance());
		this.adapter.notifyDataSetChanged();
		this.locationManager.removeUpdates(this);
	}

	/**
	 * These are empty because LocationListener requires them. Provider and status changes are
	 * ignored.
	 */
	public void onProviderDisabled(String provider) { }
	public void onProviderEnabled(String provider) { }
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	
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
