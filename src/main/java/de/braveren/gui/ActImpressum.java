/*
 * Shows the legal-notice screen. It has a version line built from the package's manifest version
 * name and four text views, each of which starts an outside app when tapped: two with prefilled
 * email drafts, one with the phone dialer and one with the web browser.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.braveren.R;
import de.braveren.reporting.Report;

public class ActImpressum extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_impressum);

		// Get TextViews of Impressum
		TextView tvInfoVersion = (TextView) findViewById(R.id.info_text_version);
		TextView tvInfo0 = (TextView) findViewById(R.id.info_text_0_email);
		TextView tvInfo2 = (TextView) findViewById(R.id.info_text_2_telefon);
		TextView tvInfo4 = (TextView) findViewById(R.id.info_text_4_email);
		TextView tvInfo6 = (TextView) findViewById(R.id.info_text_6_website);

		// Version Name from Manifest
		try {
			tvInfoVersion.setText("Frischmarkt West ");
			// versionName is read from the installed package. If the lookup fails, the stack trace
			// is printed and the line keeps only the fixed label set above, without the trailing
			// blank lines.
			tvInfoVersion.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			tvInfoVersion.append("\n\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Email 1 TextView
		tvInfo0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SEND with text/plain and a recipient in EXTRA_EMAIL opens a mail draft;
				// the chooser makes the user pick the sending app each time.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Supportanfrage");
				i.putExtra(Intent.EXTRA_TEXT, "");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@frischmarkt.example" });
				startActivity(Intent.createChooser(i, "Sende Email via..."));
			}
		});

		// Telefon TextView
		tvInfo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0123456789"));
				startActivity(intent);
			}
		});

		// Email 2 TextView
		tvInfo4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same draft as the first email view, but with an empty subject and a different
				// recipient.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "");
				i.putExtra(Intent.EXTRA_TEXT, "");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@frischmarkt.example" });
				startActivity(Intent.createChooser(i, "Sende Email via..."));
			}
		});

		// Webseite TextView
		tvInfo6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on an http address opens it in whichever browser handles it, not
				// inside this app.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mediaagency.example")));
			}
		});
	}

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
