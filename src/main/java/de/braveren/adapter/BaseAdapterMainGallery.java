/*
 * Feeds a gallery with the special-offer deals from DealHelper, sorted once in the constructor.
 * getView shows a deal's full image if it is already stored, and otherwise falls back to its
 * thumbnail and, when a network is connected, starts loadImageTask to download the full image.
 * When a download succeeds, the task calls notifyDataSetChanged on ActMain's static adapter, so
 * getView runs again and finds the stored bitmap. The add button puts the deal on the shopping
 * list and updates ActMain's count view.
 */
package de.braveren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.braveren.R;
import de.braveren.deals.ComparatorDealSpecial;
import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.gui.ActMain;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.util.ArrayList;
import java.util.Collections;

public class BaseAdapterMainGallery extends BaseAdapter {
	
	private Context context;
	private ArrayList<Deal> deals;
	private ShoppingListHelper shoppingListHelper;
	
	public BaseAdapterMainGallery(Context mainContext) {
		this.context = mainContext;
		DealHelper dealHelper = DealHelper.getInstance(this.context);
		this.deals = dealHelper.getDealsForSpecialOffer();
		ComparatorDealSpecial comparatorDealSpecial = new ComparatorDealSpecial();
		Collections.sort(this.deals, comparatorDealSpecial);
		this.shoppingListHelper = ShoppingListHelper.getInstance(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Deal dealActual = deals.get(position);
		// Rows are recycled here, so every view state below is reset on each call instead of
		// trusting what the old row showed.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.image_product, null);
		}
		
		ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.product_progressbar);
		ImageView ivProduct = (ImageView) convertView.findViewById(R.id.product_drawable);
        ImageView ivAdd = (ImageView) convertView.findViewById(R.id.product_add_button);
		
        // set listener
		ivAdd.setOnClickListener(new View.OnClickListener() {
			// The button hides itself after a click, which stops this row from adding the same
			// deal a second time.
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				shoppingListHelper.addDeal(dealActual);
				// set text (number of list items) to the textView
				ActMain.tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());
			}
		});
		
		// default the views to the right state
		progressbar.setVisibility(View.GONE);
		ivProduct.setVisibility(View.INVISIBLE);
		ivAdd.setVisibility(View.GONE);
		
		
		// get the respected bitmap from dealactual, if it is null, load thumb
		Bitmap bitmapProduct = dealActual.getBitmap(context);
		// A new task starts on every getView call while the full image is still missing, even if
		// an earlier download for this deal has not finished.
		if (bitmapProduct == null) {
			bitmapProduct = dealActual.getBitmapThumb(context);
			// check internet connection
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
				new loadImageTask().execute(dealActual);
			}
		}
		
		// bitmaps exist
		if (bitmapProduct != null) {
			// Either the full image or the thumbnail is present, so the spinner is hidden and the
			// image is shown.
			progressbar.setVisibility(View.INVISIBLE);
			ivProduct.setVisibility(View.VISIBLE);
			ivProduct.setImageBitmap(bitmapProduct);
			// set add button only if product is not in shopping list already
			if (dealActual.isInShoppingCart() == false) {
				ivAdd.setVisibility(View.VISIBLE);
			} else {
				ivAdd.setVisibility(View.GONE);
			}
		}
		// no bitmaps exist, so something went wrong
		else {
			// Neither image is available, so the spinner stays until a download succeeds and the
			// refresh redraws the row.
			progressbar.setVisibility(View.VISIBLE);
			ivProduct.setVisibility(View.INVISIBLE);
			ivAdd.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * One row for each deal, with no extra row.
	 */
	public int getCount() {
		return deals.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Deal at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Downloads a deal's full image off the UI thread, with the outcome reported as a Boolean.
	 */
	public class loadImageTask extends AsyncTask<Deal, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Deal... params) {
			Deal deal = params[0];
			return deal.getBitmapFromUrl(context);
		}
		@Override
		protected void onPostExecute(Boolean res) {
			// Only a successful download refreshes the gallery; on failure the row keeps its
			// thumbnail or spinner.
			if (res) {
				ActMain.adapter.notifyDataSetChanged();
			}
		}
	}
}
