package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.adapter.BaseAdapterMainGallery;
import de.braveren.deals.DealHelper;
import de.braveren.reporting.Report;
import de.braveren.settings.SettingsHelper;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.stores.StoreHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

/**
 * Main screen: the gallery of special offers and the buttons to the other screens.
 */
public class ActMain extends Activity implements View.OnClickListener
{
	/**
	 * Public static so that the gallery's add button and DialogAktion can update the counter, and
	 * the gallery's load task can redraw it.
	 */
	public static TextView tvShoppingListCount;
	public static BaseAdapterMainGallery adapter;
	private ShoppingListHelper shoppingListHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		shoppingListHelper = ShoppingListHelper.getInstance(getApplicationContext());

		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_main);
		ImageView ivShoppingList = (ImageView) findViewById(R.id.header_shoppingcart);
		ivShoppingList.setOnClickListener(this);
		tvShoppingListCount = (TextView) findViewById(R.id.header_shoppingcart_counter);
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());

		findViewById(R.id.act_main_deals).setOnClickListener(this);
		findViewById(R.id.act_main_stores).setOnClickListener(this);
		findViewById(R.id.act_main_prospects).setOnClickListener(this);
		findViewById(R.id.act_main_favorite_store).setOnClickListener(this);
		findViewById(R.id.act_main_footer_info).setOnClickListener(this);

		// Counts this start and shows itself on the fifth.
		new DialogRate(this);

		// The weekly ad is shown once a week, once its picture is there.
		WeeklyAdHelper weeklyAdHelper = WeeklyAdHelper.getInstance(getApplicationContext());
		if (!weeklyAdHelper.isEmpty() && !weeklyAdHelper.isShown() && weeklyAdHelper.getWeeklyAdBitmap() != null)
		{
			new DialogAktion(this).show();
			weeklyAdHelper.setShown();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		tvShoppingListCount.setText(shoppingListHelper.getShoppingListSize());
		// A new adapter reads the special offers again, for a Heimatmarkt chosen meanwhile.
		adapter = new BaseAdapterMainGallery(this);
		((Gallery) findViewById(R.id.act_main_gallery)).setAdapter(adapter);
		boolean bWebView = StoreHelper.getInstance(getApplicationContext()).favStoreHasWebView();
		findViewById(R.id.act_main_ll_btn_favorite_store).setVisibility(bWebView ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.header_shoppingcart)
		{
			startActivity(new Intent(getApplicationContext(), ActShoppingList.class));
		}
		else if (v.getId() == R.id.act_main_deals)
		{
			startActivity(new Intent(getApplicationContext(), ActCategory.class));
		}
		else if (v.getId() == R.id.act_main_stores)
		{
			if (SettingsHelper.getInstance(getApplicationContext()).isFavStoreInfoRead())
				startActivity(new Intent(getApplicationContext(), ActStores.class));
			else
				startActivity(new Intent(getApplicationContext(), ActStoresFirstInfo.class));
		}
		else if (v.getId() == R.id.act_main_prospects)
		{
			Report.prospectClicked();
			startActivity(new Intent(getApplicationContext(), ActProspectGallery.class));
		}
		else if (v.getId() == R.id.act_main_favorite_store)
		{
			SettingsHelper settingsHelper = SettingsHelper.getInstance(getApplicationContext());
			// The first time, an info dialog explains the web view and opens it on OK.
			if (!settingsHelper.isWebViewInfoRead())
			{
				new DialogWebViewInfo(this);
				settingsHelper.setWebViewInfoRead();
			}
			else
			{
				startActivity(new Intent(getApplicationContext(), ActFavStoreWebView.class));
				Report.webViewClicked();
			}
		}
		else if (v.getId() == R.id.act_main_footer_info)
		{
			startActivity(new Intent(getApplicationContext(), ActInfo.class));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		shoppingListHelper.save();
		DealHelper.getInstance(getApplicationContext()).save();
		Report.stopTime();
	}

	@Override
	protected void onStart()
	{
		Report.startTime();
		super.onStart();
	}
}
