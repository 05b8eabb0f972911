package de.braveren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.deals.Category;
import de.braveren.deals.CategoryHelper;
import de.braveren.deals.ComparatorDealCategory;
import de.braveren.deals.Deal;
import de.braveren.gui.ActDeals;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the deals sorted by ComparatorDealCategory, plus one extra trailing row that links to the
 * next category.
 */
public class BaseAdapterDeals extends BaseAdapter {
	
	private Context context;
	private ArrayList<Deal> deals;
	private ShoppingListHelper shoppingListHelper;
	
	public BaseAdapterDeals(Context mainContext, ArrayList<Deal> deals) {
		this.context = mainContext;
		// The caller's list is kept and sorted in place, not copied.
		this.deals = deals;
		ComparatorDealCategory comparatorDealCategory = new ComparatorDealCategory();
		Collections.sort(this.deals, comparatorDealCategory);
		this.shoppingListHelper = ShoppingListHelper.getInstance(context);
	}

	/**
	 * A position equal to deals.size() is the extra row added by getCount.
	 */
	public View getView(int p, View convertView, ViewGroup parent) {
		// if we are on the last element, display nothing or
		// information about next category
		if (p == deals.size()) {
			// The next category is looked up from the first deal's category ID; with no deal
			// there is none.
			Category category = deals.isEmpty() ? null : CategoryHelper.getInstance(context).getNextCategory(deals.get(0).getProductCategoryID());
			// if there is no category, return empty view
			if (category == null) {
				// A blank view fills the extra row when there is no next category, so the row
				// count stays deals.size()+1.
				convertView = new View(context);
			}
			// else return information about next category
			else {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.list_cat_child, null);
				// set header and footer images
				convertView.findViewById(R.id.list_entry_category_header).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.list_entry_category_footer).setVisibility(View.VISIBLE);
				// set image and text of the list entry
				ImageView iv = (ImageView) convertView.findViewById(R.id.list_entry_category_drawable_left);
				TextView tv = (TextView) convertView.findViewById(R.id.list_entry_category_text);
				tv.setText(category.getName());
				iv.setImageDrawable(category.getDrawable(context));
				// set listener
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, ActDeals.class);
						// The tapped category is passed to ActDeals under the extra key "catID".
						intent.putExtra("catID", category.getId());
						context.startActivity(intent);
					}
				});
			}
		}
		// load the image of the current Deal-Information
		else {
			// final on variables to load image in background task
			final Deal dealActual = deals.get(p);
			// load the layout for the Deals-List
			LayoutInflater li = LayoutInflater.from(context);
			// Always inflates a new row, so listeners and visibility from a recycled row never
			// leak into this one.
			convertView = li.inflate(R.layout.list_deals_child, null);
			// find views to set the needed information
			ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.product_progressbar);
			ImageView ivProduct = (ImageView) convertView.findViewById(R.id.product_drawable);
			ImageView ivAdd = (ImageView) convertView.findViewById(R.id.product_add_button);
			// set listener
			ivAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hides the button as soon as it is tapped, before the deal is added.
					v.setVisibility(View.GONE);
					shoppingListHelper.addDeal(dealActual);
					// set text (number of list items) to the textView
					ActDeals.tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());
				}
			});
			// default the views to the right state
			progressbar.setVisibility(View.VISIBLE);
			ivProduct.setVisibility(View.INVISIBLE);
			ivAdd.setVisibility(View.GONE);
			// get the respected bitmap from dealactual
			Bitmap bitmap = dealActual.getBitmap(context);
			// bitmap exists, just set everything
			if (bitmap != null) {
				progressbar.setVisibility(View.INVISIBLE);
				ivProduct.setVisibility(View.VISIBLE);
				ivProduct.setImageBitmap(bitmap);
				// set add button only if product is not in shopping list already
				if (dealActual.isInShoppingCart() == false) {
					ivAdd.setVisibility(View.VISIBLE);
				} else {
					ivAdd.setVisibility(View.GONE);
				}
			}
			// else load picture from its url with AsyncTask, do not show
			// anything else
			else {
				progressbar.setVisibility(View.VISIBLE);
				ivProduct.setVisibility(View.INVISIBLE);
				ivAdd.setVisibility(View.GONE);
				// check internet connection
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// The download starts only with a connected network. Otherwise the row keeps
				// showing its progress bar.
				if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
					new loadImageTask().execute(dealActual);
				}
			}
		}
		return convertView;
	}

	public int getCount() {
		// One more than the number of deals, for the trailing next-category row. For example, 5
		// deals give 6 rows.
		return deals.size()+1;
	}

	public Object getItem(int position) {
		// Returns the position, not the deal.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Downloads a deal's image off the UI thread. On success it redraws the whole list through
	 * ActDeals.adapter, so getView runs again and can read the bitmap.
	 */
	public class loadImageTask extends AsyncTask<Deal, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Deal... params) {
			Deal deal = params[0];
			return deal.getBitmapFromUrl(context);
		}
		@Override
		protected void onPostExecute(Boolean res) {
			if (res) {
				ActDeals.adapter.notifyDataSetChanged();
			}
		}
	}
}
