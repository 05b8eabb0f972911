/*
 * Shows a one-time info screen about the favorite store. Tapping the info image sets the "read"
 * flag in SettingsHelper and opens ActStores. onResume finishes this screen once the flag is set.
 * So after the first tap, coming back from ActStores closes it, and any later opening closes it
 * right away.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.settings.SettingsHelper;

public class ActStoresFirstInfo extends Activity implements View.OnClickListener
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_stores_first_info);
		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_stores);
		
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100));
		RelativeLayout rlShoppingcart = (RelativeLayout) findViewById(R.id.header_layout_shoppingcart);
		rlShoppingcart.setVisibility(View.GONE);
		
		ImageView btnInfo = (ImageView)findViewById(R.id.act_stores_first_info_iv_info);
		btnInfo.setOnClickListener(this);
	}
	
	public void onClick(View v)
	{
		SettingsHelper settingsHelper = SettingsHelper.getInstance(getApplicationContext());
		// The flag is set before ActStores starts, so when this activity resumes, onResume finds
		// it set and finishes.
		settingsHelper.setFavStoreInfoRead();
		
		Intent i = new Intent(getApplicationContext(), ActStores.class);
		startActivity(i);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(getApplicationContext());
		// On first launch the flag is not yet set, so the screen stays until the image is tapped.
		if(settingsHelper.isFavStoreInfoRead())
			finish();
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
