package de.braveren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.braveren.gui.ActProspectGallery;
import de.braveren.prospects.ProspectHelper;

import java.util.ArrayList;

/**
 * Shows the first page of each prospect. Pages are loaded one after another in the background, and
 * the gallery grows as each page arrives.
 */
public class BaseAdapterProspectGallery extends BaseAdapter {
	
	// prospect helper, to find out which prospect to display and the number of it
	private ProspectHelper prospectHelper;
	// context to get access to system resources etc.
	private Context context;
	// arraylist with the different prospect files to display
	private ArrayList<String> prospects = new ArrayList<String>();
	// arraylist with the loaded first page bitmaps of the prospects
	private ArrayList<Bitmap> firstZoomPages = new ArrayList<Bitmap>();

	// Image View to be displayed
	private ImageView iv;
	
	public BaseAdapterProspectGallery(Context mainContext, ArrayList<String> prospectsPara) {
		this.context = mainContext;
		this.prospectHelper = ProspectHelper.getInstance(this.context);
		this.prospects = prospectHelper.getProspects();
		// check internet connection
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (prospects.size() > 0 && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			// Loading starts at prospect 0. Without a prospect or a connection no page loads and
			// getCount stays 0.
			new loadImageTask().execute(0);
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertview emtpy -> new imageview
		if (convertView == null) {
			// The iv field always holds the last view returned.
			iv = new ImageView(context);
		} else {
			iv = (ImageView) convertView;
		}
		iv.setImageBitmap(firstZoomPages.get(position));
		
		return iv;
	}
	
	public int getCount() {
		// Counts loaded pages, not prospects, so positions only reach pages that are already in
		// the list.
		return firstZoomPages.size();
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public class loadImageTask extends AsyncTask<Integer, Void, Integer> {
		// The page loaded in the background; the list that getCount and getView read grows on the
		// UI thread only.
		private Bitmap page;
		@Override
		protected Integer doInBackground(Integer... params) {
			int progressArrayPosition = params[0];
			page = prospectHelper.getBitmap(prospects.get(progressArrayPosition), true);
			return progressArrayPosition;
		}
		@Override
		protected void onPostExecute(Integer res) {
			// Pages are added in prospect order, because each task starts only after the previous
			// one has finished.
			firstZoomPages.add(page);
			ActProspectGallery.adapter.notifyDataSetChanged();
			// if there are more prospects, execute this background task again and get prospectImages
			if (res+1 < prospects.size()) {
				// The next task is started from onPostExecute, so only one load runs at a time.
				// For example, 3 prospects give tasks for 0, 1 and 2, and then the chain stops.
				new loadImageTask().execute(res+1);
			}
		}
	}
}
