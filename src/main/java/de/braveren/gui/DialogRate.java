/*
 * Counts each construction in the private preferences file "no_of_starts" and shows a rating
 * request only on the fifth one. The counter keeps rising after that, so the request does not come
 * back. Yes opens the app's rating page through an ACTION_VIEW intent, and either button closes
 * the dialog.
 */
package de.braveren.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import de.braveren.R;

public class DialogRate extends Dialog implements View.OnClickListener
{
	Context context;

	public DialogRate(Context context)
	{
		super(context);

		final SharedPreferences sp = context.getSharedPreferences("no_of_starts", Context.MODE_PRIVATE);
		final SharedPreferences.Editor spe = sp.edit();
		int starts = sp.getInt("no_of_starts", 0);
		starts++;
		spe.putInt("no_of_starts", starts);
		// commit() writes synchronously, so the count is stored even on the constructions that
		// never show the dialog.
		spe.commit();

		if (starts == 5)
		{
			this.context = context;
			setContentView(R.layout.dialog_rate);
			this.setTitle(R.string.dialog_rate_title);

			final Button btnYes = (Button) findViewById(R.id.dialog_rate_btn_yes);
			final Button btnNo = (Button) findViewById(R.id.dialog_rate_btn_no);

			btnYes.setOnClickListener(this);
			btnNo.setOnClickListener(this);
			show();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dialog_rate_btn_yes)
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://market.android.com/details?id=de.braveren"));
			context.startActivity(intent);
		}
		this.dismiss();
	}
}
