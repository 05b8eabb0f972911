/*
 * Lists only the nearest stores. The constructor sorts StoreHelper's shared list by the distance
 * each store currently holds, and getCount caps the rows at size. Sorting happens once, here, so
 * distances set later through StoreHelper.updateDistance do not reorder this adapter. Each row
 * shows the name, the street and the distance in kilometres.
 */
package de.braveren.stores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.braveren.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterListSortedDistance extends BaseAdapter {
	private Context context;
	/**
	 * Row cap: with 10 stores getCount gives 4, and with 2 stores it gives 2.
	 */
	private int size = 4;
	private ArrayList<Store> stores;
	
	public AdapterListSortedDistance(Context context){
		this.context = context;
		StoreHelper storeHelper = StoreHelper.getInstance(context);
		stores = storeHelper.getStores();
		ComparatorStoreDistance comparator = new ComparatorStoreDistance();
		Collections.sort(stores, comparator);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.lv_item_store, null);
		
		TextView tvCity = (TextView)v.findViewById(R.id.list_markets_child_city);
		tvCity.setVisibility(View.VISIBLE);
		tvCity.setText(stores.get(position).getStreet());
		
		TextView tvName = (TextView)v.findViewById(R.id.list_markets_child_text);
		tvName.setText(stores.get(position).getName());
		
		
		if(position == 0)
		{
			ImageView ivDivider = (ImageView) v.findViewById(R.id.list_markets_child_divider);
			ivDivider.setVisibility(View.GONE);
			ImageView ivHeader = (ImageView) v.findViewById(R.id.list_markets_child_header);
			ivHeader.setVisibility(View.VISIBLE);
		}
		
		// Compares with getCount rather than the list size, so the footer lands on the last
		// visible row, e.g. row 3 when there are 10 stores.
		if(position ==  getCount()-1)
		{
			ImageView ivFooter = (ImageView) v.findViewById(R.id.list_markets_child_footer);
			ivFooter.setVisibility(View.VISIBLE);
		}
		
		TextView tvDistance = (TextView) v.findViewById(R.id.list_markets_child_distance_text);
		// A distance of 1.234 is shown as "(1,23km)".
		tvDistance.setText("("+stores.get(position).getDistanceString()+"km)");
		
		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// at most the nearest stores, never more than available
		return Math.min(size, stores.size());
	}
	
}
