/*
 * Shows every store from StoreHelper as a list row, ordered by city and then street, with the
 * distance label hidden and the city shown. Both constructors sort the given list in place. When
 * the list comes from StoreHelper, its shared list is reordered for every other holder of it too.
 * getView builds each row and marks the first row with a header and the last with a footer; a
 * single store gets both.
 */
package de.braveren.stores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.braveren.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterListSortedAlphabetic extends BaseAdapter {

	Context context;
	ArrayList<Store> stores;
	
	public AdapterListSortedAlphabetic(Context context){
		this.context = context;
		StoreHelper storeHelper = StoreHelper.getInstance(context);
		stores = storeHelper.getStores();
		ComparatorStoreAlphabetic comparator = new ComparatorStoreAlphabetic();
		Collections.sort(stores, comparator);
	}
	
	public AdapterListSortedAlphabetic(Context context, ArrayList<Store> stores){
		this.context = context;
		this.stores = stores;
		ComparatorStoreAlphabetic comparator = new ComparatorStoreAlphabetic();
		Collections.sort(stores, comparator);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the visibility changes below start from the layout's
		// defaults and never carry over from another position.
		View v = LayoutInflater.from(context).inflate(R.layout.lv_item_store, null);
		
		TextView tvDistance = (TextView) v.findViewById(R.id.list_markets_child_distance_text);
		tvDistance.setVisibility(View.GONE);
		
		TextView tvCity = (TextView)v.findViewById(R.id.list_markets_child_city);
		tvCity.setVisibility(View.VISIBLE);
		tvCity.setText(stores.get(position).getCity());
		
		
		TextView tvName = (TextView)v.findViewById(R.id.list_markets_child_text);
		tvName.setText(stores.get(position).getStreet());
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_market_child_text);
		// Width 0 with weight 95 lets the row's layout weights, not the text length, decide how
		// wide the text block is.
		ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 95));
		
		if(position == 0)
		{
			ImageView ivHeader = (ImageView) v.findViewById(R.id.list_markets_child_header);
			ivHeader.setVisibility(View.VISIBLE);
			ImageView ivDivider = (ImageView) v.findViewById(R.id.list_markets_child_divider);
			ivDivider.setVisibility(View.GONE);
		}
		
		if(position ==  stores.size()-1)
		{
			ImageView ivFooter = (ImageView) v.findViewById(R.id.list_markets_child_footer);
			ivFooter.setVisibility(View.VISIBLE);
		}
		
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
		return stores.size();
	}

}
