/*
 * Shows an info dialog as soon as it is constructed. Its OK button opens ActFavStoreWebView,
 * records the click through Report.webViewClicked() and closes the dialog.
 */
package de.braveren.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import de.braveren.R;
import de.braveren.reporting.Report;

public class DialogWebViewInfo extends Dialog implements View.OnClickListener
{
	Context context;

	public DialogWebViewInfo(Context context)
	{
		super(context);

		this.context = context;
		setContentView(R.layout.dialog_webview_info);
		this.setTitle(R.string.dialog_webviewinfo_title);

		final Button btnOk = (Button) findViewById(R.id.dialog_webviewinfo_btn_ok);

		btnOk.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dialog_webviewinfo_btn_ok)
		{
			context.startActivity(new Intent(context, ActFavStoreWebView.class));
			Report.webViewClicked();
		}
		// OK is the only view with this listener, so dismiss follows the start of the web view
		// activity.
		this.dismiss();
	}
}
