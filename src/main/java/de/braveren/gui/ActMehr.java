/*
 * Gives the user two ways to pass the app on: one button opens the app's store page from the
 * market_url string, and the other sends that same link as plain text through an app chooser.
 * Report timing starts before super.onStart and stops on pause, so each visible stretch of the
 * screen is measured.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.braveren.R;
import de.braveren.reporting.Report;

/**
 * "Mehr" screen: rate the app on its store page, or recommend it with that page's link.
 */
public class ActMehr extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mehr);

		ImageView btnBewerten = (ImageView) findViewById(R.id.act_mehr_iv_bewerten);
		ImageView btnEmpfehlen = (ImageView) findViewById(R.id.act_mehr_iv_empfehlen);
		btnBewerten.setOnClickListener(this);
		btnEmpfehlen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons share this listener, so the view id picks the action, and a click from any
		// other view does nothing.
		if (v.getId() == R.id.act_mehr_iv_bewerten)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url))));
		}
		else if (v.getId() == R.id.act_mehr_iv_empfehlen)
		{
			// ACTION_SEND with type text/plain lets any app that accepts shared text take the
			// subject and link.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, "Schau Dir diese App an: " + getString(R.string.market_url));
			// createChooser makes the user pick the target app every time, instead of a remembered
			// default.
			startActivity(Intent.createChooser(i, "Empfehlen via..."));
		}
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
