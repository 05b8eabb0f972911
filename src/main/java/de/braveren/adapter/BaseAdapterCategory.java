/*
 * Builds a sorted list of categories for a list view and draws one row for each. The constructor
 * keeps only the categories whose ID appears in the helper's ID list, then sorts them. getView
 * reads that list to inflate each row, showing a header image on the first row and a footer image
 * on the last. getCategoryNameById searches the helper's full category set rather than the
 * adapter's list.
 */
package de.braveren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.deals.Category;
import de.braveren.deals.CategoryHelper;
import de.braveren.deals.ComperatorCategory;

import java.util.ArrayList;
import java.util.Collections;

public class BaseAdapterCategory extends BaseAdapter {

	Context context;
	/**
	 * Static, so all instances share one list, and building any new adapter replaces the rows that
	 * older instances show.
	 */
	private static ArrayList<Category> categories;
	CategoryHelper categoryHelper;
	
	public BaseAdapterCategory(Context ctx) {
		this.context = ctx;
		BaseAdapterCategory.categories = new ArrayList<Category>();
        this.categoryHelper = CategoryHelper.getInstance(this.context);
        ArrayList<Integer> catIDs = categoryHelper.getCategoryIDs();
		
		// Each ID adds every category that matches it, so a repeated ID gives repeated rows and an
		// ID with no match adds nothing; the sort afterwards decides the final order.
		for (int id : catIDs) {
			for (Category cat : this.categoryHelper.getCategoriesAll()) {
				if (cat.getId() == id) {
					BaseAdapterCategory.categories.add(cat);
				}
			}
		}
		Collections.sort(BaseAdapterCategory.categories, new ComperatorCategory());
	}
	
	/**
	 * Returns an empty string when no category has this ID.
	 */
	public String getCategoryNameById(int id) {
		String name = "";
		for (Category cat : this.categoryHelper.getCategoriesAll()) {
			if (cat.getId() == id) {
				name = cat.getName();
				break;
			}
		}
		return name;
	}

	public int getCount() {
		return BaseAdapterCategory.categories.size();
	}


	public Object getItem(int position) {
		return BaseAdapterCategory.categories.get(position);
	}

	public long getItemId(int position) {
		return BaseAdapterCategory.categories.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(this.context);
		// A new row is inflated on every call and convertView is ignored, so header or footer
		// visibility from an earlier row can never carry over.
		convertView = li.inflate(R.layout.list_cat_child, null);
		// check if is first category, if is add header image
		if (position == 0) {
			ImageView header = (ImageView) convertView.findViewById(R.id.list_entry_category_header);
			header.setVisibility(View.VISIBLE);
		} 
		// check if it is last category, if is add footer image
		else {
			// With a single category, position 0 takes the header branch only, so that row gets no
			// footer.
			if (position == BaseAdapterCategory.categories.size()-1) {
				ImageView footer = (ImageView) convertView.findViewById(R.id.list_entry_category_footer);
				footer.setVisibility(View.VISIBLE);
			}
		}
		// set image and text of the list entry
		ImageView iv = (ImageView) convertView.findViewById(R.id.list_entry_category_drawable_left);
		TextView tv = (TextView) convertView.findViewById(R.id.list_entry_category_text);
		tv.setText(categories.get(position).getName());
		iv.setImageDrawable(categories.get(position).getDrawable(this.context));
		return convertView;
	}
	
}
