/*
 * Covers the prospects button and the info, imprint and more screens. Tests check the prospect
 * gallery's downloads and report counter, prospect parsing from a nested plist, and the intent
 * each info-screen button starts, with chosen unwrapping the ones sent through a chooser. info
 * builds ActMain directly without ActStart, so those tests serve no feeds.
 */
package de.braveren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Gallery;
import android.widget.TextView;

import de.braveren.gui.ActImpressum;
import de.braveren.gui.ActInfo;
import de.braveren.gui.ActMain;
import de.braveren.gui.ActMehr;
import de.braveren.gui.ActProspectGallery;
import de.braveren.prospects.ProspectHelper;
import de.braveren.reporting.Report;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class InfoTest extends AppTest
{
	/** Opens ActInfo through the main screen's info button. */
	private static ActInfo info()
	{
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		main.findViewById(R.id.act_main_footer_info).performClick();
		return follow(main, ActInfo.class);
	}

	/** The intent inside the chooser that the activity started last. */
	private static Intent chosen(Activity act)
	{
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser wraps the real intent in EXTRA_INTENT; the assert first makes sure the started
		// intent is a chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void prospectsButtonShowsTheFirstPageOfEachProspectOneAfterAnother() throws Exception
	{
		prospects("edeka", "prospekt_edeka_1", "prospekt_edeka_2", "prospekt_edeka_3");
		ActMain main = startApp().get();
		main.findViewById(R.id.act_main_prospects).performClick();
		ActProspectGallery gallery = follow(main, ActProspectGallery.class);
		// The gallery count reaches 3 as pages arrive; the request log then has to hold exactly
		// the three small images, in prospect order.
		waitFor(() -> ((Gallery) gallery.findViewById(R.id.act_prospects_gallery)).getCount() == 3);
		List<String> pages = server.requests.stream().filter(r -> r.endsWith("_android_small.jpg")).collect(Collectors.toList());
		assertEquals(List.of("GET /prospects/prospekt_edeka_1_android_small.jpg", "GET /prospects/prospekt_edeka_2_android_small.jpg",
				"GET /prospects/prospekt_edeka_3_android_small.jpg"), pages);
		// The click was counted, so the report string carries prospect=1.
		assertTrue(Report.getString(main).contains("&prospect=1&"));
	}

	@Test
	public void prospectsGalleryWithoutProspectsStaysEmpty()
	{
		// Background work runs at once, so what it throws reaches the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActProspectGallery gallery = Robolectric.buildActivity(ActProspectGallery.class).setup().get();
		// With no prospect feed served, the gallery still sets up and shows zero items.
		assertEquals(0, ((Gallery) gallery.findViewById(R.id.act_prospects_gallery)).getCount());
	}

	@Test
	public void prospectNestedInAnotherDictIsFoundAndAPageThatIsNoImageEndsItsDownload() throws Exception
	{
		// The imageName sits inside a dict under pages, one level deeper than prospects writes it,
		// and the test expects it found anyway.
		file("prospects/" + week(true) + "_edeka.plist", "<plist><array><dict><key>pages</key><array><dict><key>imageName</key>"
				+ "<string>prospekt_edeka_1</string></dict></array></dict></array></plist>");
		// The page URL returns HTML rather than an image, so decoding yields nothing and getBitmap
		// has to return null.
		file("prospects/prospekt_edeka_1_android_small.jpg", "<html>Nicht gefunden</html>");
		ActMain main = startApp().get();
		assertEquals("prospekt_edeka_1", ProspectHelper.getInstance(main).getProspects().get(0));
		assertNull(ProspectHelper.getInstance(main).getBitmap("prospekt_edeka_1", true));
	}

	@Test
	public void infoShowsTheVersionAndMailsSupportWithVersionAndDevice()
	{
		ActInfo info = info();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.info_tv_header)).getText().toString());
		info.findViewById(R.id.act_info_iv_support).performClick();
		Intent mail = chosen(info);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail goes to the support address alone, and the body carries the version line and
		// the device's Build brand and device name.
		assertArrayEquals(new String[] { "support@frischmarkt.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Version: 1.0\n") && text.contains(Build.BRAND + " " + Build.DEVICE));
	}

	@Test
	public void imprintShowsTheVersionAndReachesMailPhoneAndWeb()
	{
		ActInfo info = info();
		info.findViewById(R.id.act_info_iv_impressum).performClick();
		ActImpressum imprint = follow(info, ActImpressum.class);
		// The version text ends in two line breaks, which the equality check includes.
		assertEquals("Frischmarkt West 1.0\n\n", ((TextView) imprint.findViewById(R.id.info_text_version)).getText().toString());
		// The imprint has two mail fields with different recipients, a phone field that opens the
		// dialer rather than placing a call, and a website field that opens a view intent.
		imprint.findViewById(R.id.info_text_0_email).performClick();
		assertArrayEquals(new String[] { "support@frischmarkt.example" }, chosen(imprint).getStringArrayExtra(Intent.EXTRA_EMAIL));
		imprint.findViewById(R.id.info_text_4_email).performClick();
		assertArrayEquals(new String[] { "info@frischmarkt.example" }, chosen(imprint).getStringArrayExtra(Intent.EXTRA_EMAIL));
		imprint.findViewById(R.id.info_text_2_telefon).performClick();
		Intent dial = shadowOf(imprint).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());
		imprint.findViewById(R.id.info_text_6_website).performClick();
		Intent web = shadowOf(imprint).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.mediaagency.example", web.getDataString());
	}

	@Test
	public void moreRatesOnTheStorePageAndRecommendsItsLink()
	{
		ActInfo info = info();
		info.findViewById(R.id.act_info_iv_mehr).performClick();
		ActMehr more = follow(info, ActMehr.class);
		more.findViewById(R.id.act_mehr_iv_bewerten).performClick();
		// Rating opens the store page at once, while recommending goes through the chooser with
		// the same link in its text.
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://market.android.com/details?id=de.braveren", rate.getDataString());
		more.findViewById(R.id.act_mehr_iv_empfehlen).performClick();
		Intent recommend = chosen(more);
		assertEquals(Intent.ACTION_SEND, recommend.getAction());
		assertEquals("text/plain", recommend.getType());
		assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains("https://market.android.com/details?id=de.braveren"));
	}
}
