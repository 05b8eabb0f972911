/*
 * Shows an info screen with the app version in its header and three image buttons: one opens
 * ActImpressum, one opens ActMehr and one starts a prefilled support email. A single onClick
 * dispatches on the id of the tapped view.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.reporting.Report;

public class ActInfo extends Activity implements View.OnClickListener {

	/**
	 * Stays null when the version lookup in onCreate fails; the header and the support mail then
	 * show the text "null".
	 */
	private String app_ver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info);

		try {
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ActInfo", "Versionsname not found");
		}

		ImageView btnSupport = (ImageView) findViewById(R.id.act_info_iv_support);
		ImageView btnImpressum = (ImageView) findViewById(R.id.act_info_iv_impressum);
		ImageView btnMehr = (ImageView) findViewById(R.id.act_info_iv_mehr);

		TextView tvHeader = (TextView) findViewById(R.id.info_tv_header);
		// Appended to the header text from the layout, with a separating space.
		tvHeader.append(" " + app_ver);

		btnMehr.setOnClickListener(this);
		btnImpressum.setOnClickListener(this);
		btnSupport.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.act_info_iv_impressum) {
			startActivity(new Intent(getApplicationContext(), ActImpressum.class));
		} else if (v.getId() == R.id.act_info_iv_support) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Supportanfrage");
			// The body leaves blank lines for the user's message, then lists the app version, the
			// Android release and the device brand, device and board from Build.
			i.putExtra(
					Intent.EXTRA_TEXT,
					"Support Nachricht:\n\n\n\n\n\n" + "Frischmarkt Version: " + app_ver + "\nAndroid Version: "
							+ Build.VERSION.RELEASE + "\nGer\u00e4t: " + Build.BRAND + " " + Build.DEVICE + " ("
							+ Build.BOARD + ")");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@frischmarkt.example" });
			startActivity(Intent.createChooser(i, "Sende Email via..."));
		} else if (v.getId() == R.id.act_info_iv_mehr) {
			startActivity(new Intent(getApplicationContext(), ActMehr.class));
		}
	}

	/**
	 * Paired with Report.stopTime in onPause.
	 */
	@Override
	protected void onStart() {
		Report.startTime();
		super.onStart();
	}

	@Override
	protected void onPause() {
		Report.stopTime();
		super.onPause();
	}
}
