/*
 * Drives the main screen under Robolectric. Each test writes store, deal and weekly-ad feeds
 * through the AppTest helpers, starts the app, and checks the offer gallery, the header's
 * shopping-list counter, the weekly-ad, rate and store-info dialogs, and the usage report sent
 * through the proxy server. Dialogs are read with ShadowDialog.getLatestDialog, so a later start
 * that shows nothing new leaves the same Dialog object there; several tests use this to prove a
 * dialog appears only once.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import de.braveren.gui.ActFavStoreWebView;
import de.braveren.gui.ActMain;
import de.braveren.gui.ActShoppingList;
import de.braveren.shoppinglist.ShoppingListEntries;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTest
{
	/**
	 * Feeds store 1001, with centerFavourite passed as its second argument, and four deals. With
	 * true the gallery holds three offers, with false two (see the first two tests).
	 */
	private void feeds(boolean centerFavourite) throws Exception
	{
		stores(store(1001, centerFavourite, true, "Markt Altona", "22765", "Hamburg", "Hauptstr. 1", "53.55", "9.93"));
		deals(deal("b", "Birnen", 1, 9999, true, 2, 1), deal("a", "Äpfel", 1, 9999, true, 1, 2), deal("c", "Käse", 3, 9998, true, 0, 1),
				deal("d", "Brot", 8, 9999, false, 3, 1));
	}

	/**
	 * Reads pixel (5, 5) of the cell's product image and masks off the alpha byte, so it can be
	 * compared with the RGB value colour(id) gives for the picture fed for that deal.
	 */
	private static int shownColour(View cell)
	{
		ImageView iv = (ImageView) cell.findViewById(R.id.product_drawable);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5) & 0xFFFFFF;
	}

	private static String counter(ActMain main)
	{
		return ((TextView) main.findViewById(R.id.header_shoppingcart_counter)).getText().toString();
	}

	@Test
	public void startShowsSpecialOffersOfTheFavouriteCenterInOrderWithImages() throws Exception
	{
		feeds(true);
		favourite(1001);
		Gallery gallery = (Gallery) startApp().get().findViewById(R.id.act_main_gallery);
		// Four deals are fed but three reach the gallery, and they appear as c, a, b, not in feed
		// order; each cell shows the image belonging to its deal.
		assertEquals(3, gallery.getCount());
		assertEquals(colour("c"), shownColour(gallery.getAdapter().getView(0, null, gallery)));
		assertEquals(colour("a"), shownColour(gallery.getAdapter().getView(1, null, gallery)));
		assertEquals(colour("b"), shownColour(gallery.getAdapter().getView(2, null, gallery)));
	}

	@Test
	public void withoutCenterFavouriteTheCenterOffersStayOut() throws Exception
	{
		feeds(false);
		Gallery gallery = (Gallery) startApp().get().findViewById(R.id.act_main_gallery);
		// Without the centre favourite one offer stays out, so the count drops from three to two.
		assertEquals(2, gallery.getCount());
	}

	@Test
	public void galleryAddButtonPutsTheDealIntoTheShoppingList() throws Exception
	{
		feeds(false);
		ActMain main = startApp().get();
		Gallery gallery = (Gallery) main.findViewById(R.id.act_main_gallery);
		// Gallery children exist only after layout, so the test waits for the first cell before
		// finding its add button.
		waitFor(() -> gallery.getChildCount() > 0);
		View add = gallery.getChildAt(0).findViewById(R.id.product_add_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// One tap hides the button, raises the counter to 1 and puts "Äpfel" into the list;
		// tapping the header cart must then open ActShoppingList.
		assertEquals(View.GONE, add.getVisibility());
		assertEquals("1", counter(main));
		assertEquals("Äpfel", ShoppingListHelper.getInstance(main).getShoppingList().get(0).getName());
		main.findViewById(R.id.header_shoppingcart).performClick();
		follow(main, ActShoppingList.class);
	}

	@Test
	public void weeklyAdShowsOnceAndGoesOnTopOfTheShoppingList() throws Exception
	{
		feeds(false);
		weeklyAd();
		ActMain main = startApp().get();
		// A text entry exists before the ad's add button is tapped, so the counter reaching "2"
		// shows the ad joined the list, and index 0 being of type weekly shows it sits above the
		// text.
		ShoppingListHelper.getInstance(main).addText("Milch");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_aktion_add_button).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_aktion_add_button).getVisibility());
		assertEquals("2", counter(main));
		assertEquals(ShoppingListEntries.typ.weekly, ShoppingListHelper.getInstance(main).getShoppingList().get(0).getType());
		dialog.findViewById(R.id.dialog_aktion_iv_dismiss).performClick();
		assertFalse(dialog.isShowing());

		// A second ActMain opens no new dialog: the latest one is still the dismissed ad.
		Robolectric.buildActivity(ActMain.class).setup();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void weeklyAdWithoutItsPictureShowsOnlyOnceThePictureIsThere() throws Exception
	{
		feeds(false);
		weeklyAd();
		// With the ad's picture missing, no dialog shows and the ad is not marked shown, so it
		// stays pending.
		Files.delete(feeds.resolve("deals/wa@2x.png"));
		startApp();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(WeeklyAdHelper.getInstance(RuntimeEnvironment.getApplication()).isShown());

		image("deals/wa@2x.png", 0xFFB300);
		Robolectric.buildActivity(ActMain.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(WeeklyAdHelper.getInstance(RuntimeEnvironment.getApplication()).isShown());
	}

	@Test
	public void weeklyAdPictureThatIsNoImageEndsItsDownloadAndDoesNotShow() throws Exception
	{
		feeds(false);
		weeklyAd();
		// The picture path serves HTML instead of an image; the start must still finish with no
		// dialog and the ad not marked shown.
		file("deals/wa@2x.png", "<html>Nicht gefunden</html>");
		startApp();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(WeeklyAdHelper.getInstance(RuntimeEnvironment.getApplication()).isShown());
	}

	@Test
	public void rateDialogShowsOnTheFifthStartOnly() throws Exception
	{
		// startApp is the first start and the loop makes starts two to four; none shows a dialog.
		startApp();
		for (int i = 2; i <= 4; i++)
			Robolectric.buildActivity(ActMain.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		ActMain fifth = Robolectric.buildActivity(ActMain.class).setup().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		// Yes closes the dialog and opens the app's store page with ACTION_VIEW; a sixth start
		// shows no new dialog.
		rate.findViewById(R.id.dialog_rate_btn_yes).performClick();
		assertFalse(rate.isShowing());
		Intent store = shadowOf(fifth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/details?id=de.braveren", store.getDataString());
		Robolectric.buildActivity(ActMain.class).setup();
		assertEquals(rate, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateDialogNoButtonCloses() throws Exception
	{
		// A stored start count of 4 makes this start the fifth (4 + 1), so the rate dialog opens
		// at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("no_of_starts", 0).edit().putInt("no_of_starts", 4).commit();
		ActMain main = startApp().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.dialog_rate_btn_no).performClick();
		assertFalse(rate.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void favouriteStoreRowOpensItsWebViewAfterTheInfoOnce() throws Exception
	{
		feeds(false);
		favourite(1001);
		ActMain main = startApp().get();
		View row = main.findViewById(R.id.act_main_ll_btn_favorite_store);
		assertEquals(View.VISIBLE, row.getVisibility());
		// The first tap shows an info dialog; only its OK starts ActFavStoreWebView, which loads
		// the store's weburl.
		main.findViewById(R.id.act_main_favorite_store).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.findViewById(R.id.dialog_webviewinfo_btn_ok).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ActFavStoreWebView.class.getName(), web.getComponent().getClassName());
		ActFavStoreWebView webView = Robolectric.buildActivity(ActFavStoreWebView.class, web).setup().get();
		assertEquals("http://markt1001.example/", shadowOf((WebView) webView.findViewById(R.id.webview)).getLastLoadedUrl());

		// A second tap skips the info, since the latest dialog is still the first one, and starts
		// the web view directly.
		main.findViewById(R.id.act_main_favorite_store).performClick();
		assertEquals(info, ShadowDialog.getLatestDialog());
		assertEquals(ActFavStoreWebView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void destroyingStartSendsTheReportThroughTheProxy() throws Exception
	{
		feeds(false);
		favourite(1001);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		ActMain main = startApp().get();
		Gallery gallery = (Gallery) main.findViewById(R.id.act_main_gallery);
		waitFor(() -> gallery.getChildCount() > 0);
		// One offer added and the prospects button tapped give basket=1 and prospect=1; no web
		// view was opened, hence webview=0.
		gallery.getChildAt(0).findViewById(R.id.product_add_button).performClick();
		main.findViewById(R.id.act_main_prospects).performClick();
		// Destroying ActStart sends the report; server.requests holds each request line the proxy
		// saw, and the report is picked out by its host. The device id set above must not appear
		// in it as given.
		start.destroy();
		String report = server.requests.stream().filter(r -> r.contains("reporting.example")).findFirst().get();
		assertTrue(report, report.startsWith("GET http://reporting.example/api/reports/reporter.php?id="));
		assertTrue(report, report.contains("&app=1&store=1001&device=3&basket=1&prospect=1&webview=0&duration="));
		assertFalse(report, report.contains("490154203237518"));
	}
}
