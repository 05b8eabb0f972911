package de.braveren.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

import de.braveren.R;
import de.braveren.adapter.BaseAdapterProspectGallery;
import de.braveren.prospects.ProspectHelper;
import de.braveren.reporting.Report;

/**
 * Gallery of the first pages of this week's prospects.
 */
public class ActProspectGallery extends Activity
{
	/**
	 * Public static so that the adapter's load task can redraw the gallery as pages arrive.
	 */
	public static BaseAdapterProspectGallery adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_prospect_gallery);

		Gallery gallery = (Gallery) findViewById(R.id.act_prospects_gallery);
		adapter = new BaseAdapterProspectGallery(this, ProspectHelper.getInstance(getApplicationContext()).getProspects());
		gallery.setAdapter(adapter);
	}

	@Override
	protected void onStart()
	{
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
