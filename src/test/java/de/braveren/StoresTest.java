/*
 * Tests the store finder against five fed stores in Hamburg, Bremen and Kiel: the zip search, the
 * lists sorted alphabetically, by distance and by zip, the store details with map, phone, flyer
 * and navigation, and choosing a store as Heimatmarkt. The helpers read a list by building every
 * adapter row, tap a row and return the store number its started intent carries, and confirm
 * AlertDialogs. Location fixes go through the shadow LocationManager, so the distance list is
 * checked before and after the position changes.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import de.braveren.deals.CategoryHelper;
import de.braveren.deals.DealHelper;
import de.braveren.gui.ActFavStoreWebViewProspect;
import de.braveren.gui.ActMain;
import de.braveren.gui.ActStoreDetails;
import de.braveren.gui.ActStoreListSortedAlphabetic;
import de.braveren.gui.ActStoreListSortedDistance;
import de.braveren.gui.ActStoreListSortedZip;
import de.braveren.gui.ActStores;
import de.braveren.gui.ActStoresFirstInfo;
import de.braveren.prospects.ProspectHelper;
import de.braveren.stores.StoreHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoresTest extends AppTest
{
	/**
	 * Kept so the heimatmarkt test can pause main while details is in front and resume it
	 * afterwards.
	 */
	private ActivityController<ActMain> mainController;
	private ActMain main;

	private void feedsAndStart() throws Exception
	{
		// Store 1002 is the only one with true as its second argument; store 1005's prospectURL is
		// overwritten with an empty string, which hides its flyer button.
		stores(store(1001, false, false, "Markt Altona", "22765", "Hamburg", "Hauptstr. 1", "53.55", "9.93"),
				store(1002, true, false, "Center Wandsbek", "22041", "Hamburg", "Marktplatz 3", "53.57", "10.07"),
				store(1003, false, false, "Markt Bremen", "28195", "Bremen", "Obernstr. 5", "53.08", "8.80"),
				store(1004, false, false, "Markt Kiel", "24103", "Kiel", "Holstenstr. 2", "54.32", "10.13"),
				new JSONObject(store(1005, false, false, "Markt Harburg", "21073", "Hamburg", "Lüneburger Str. 9", "53.46", "9.98"))
						.put("prospectURL", "").toString());
		deals(deal("a", "Äpfel", 1, 9999, true, 1, 1), deal("g", "Gouda", 3, 9998, true, 0, 1));
		prospects("edeka", "prospekt_edeka_1");
		prospects("center", "prospekt_edeka_1");
		mainController = startApp();
		main = mainController.get();
	}

	private static Location fix(double lat, double lon)
	{
		Location location = new Location("network");
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Stamped with the current time, like a fresh fix.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void simulate(Location location)
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
	}

	/**
	 * Builds every row through the adapter, not only the laid-out ones, and collects the text of
	 * view textId.
	 */
	private static List<String> rows(Activity act, int textId)
	{
		ListView lv = (ListView) act.findViewById(R.id.act_store_list_sorted_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return rows;
	}

	/** Taps the row and returns the kdnr of the store it opens. */
	private static int tap(Activity act, int position)
	{
		shadowOf((ListView) act.findViewById(R.id.act_store_list_sorted_listview)).performItemClick(position);
		// Gives 0 if the started intent carries no storeKdnr.
		return shadowOf(act).getNextStartedActivity().getIntExtra("storeKdnr", 0);
	}

	private static ActStoreDetails details(int kdnr)
	{
		return Robolectric.buildActivity(ActStoreDetails.class, new Intent().putExtra("storeKdnr", kdnr)).setup().get();
	}

	private static void yes()
	{
		// Confirms the latest AlertDialog, then runs queued work so its effects show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void storesButtonShowsTheInfoUntilItIsRead() throws Exception
	{
		feedsAndStart();
		// The first tap opens the first-time info; once it is read, the stores button leads
		// straight to ActStores.
		main.findViewById(R.id.act_main_stores).performClick();
		ActStoresFirstInfo info = follow(main, ActStoresFirstInfo.class);
		info.findViewById(R.id.act_stores_first_info_iv_info).performClick();
		follow(info, ActStores.class);
		main.findViewById(R.id.act_main_stores).performClick();
		follow(main, ActStores.class);
	}

	@Test
	public void zipSearchListsTheStoresWithThatPrefix() throws Exception
	{
		feedsAndStart();
		ActStores stores = Robolectric.buildActivity(ActStores.class).setup().get();
		EditText zip = (EditText) stores.findViewById(R.id.act_stores_et_zip);
		View search = stores.findViewById(R.id.act_stores_btn_search);
		// Empty field gives the enter-zip toast, "99" matches nothing, and "22" gives the stores
		// with zips 22765 and 22041; 21073 lacks the prefix.
		search.performClick();
		assertEquals(stores.getString(R.string.act_stores_enter_zip), ShadowToast.getTextOfLatestToast());
		zip.setText("99");
		search.performClick();
		assertEquals(stores.getString(R.string.act_stores_no_store_found), ShadowToast.getTextOfLatestToast());
		zip.setText("22");
		search.performClick();
		ActStoreListSortedZip list = follow(stores, ActStoreListSortedZip.class);
		assertEquals(List.of("Hamburg", "Hamburg"), rows(list, R.id.list_markets_child_city));
		assertEquals(List.of("Hauptstr. 1", "Marktplatz 3"), rows(list, R.id.list_markets_child_text));
		assertEquals(1002, tap(list, 1));
	}

	@Test
	public void alphabeticListShowsEveryStoreByCityThenStreet() throws Exception
	{
		feedsAndStart();
		ActStoreListSortedAlphabetic list = Robolectric.buildActivity(ActStoreListSortedAlphabetic.class).setup().get();
		// Sorted by city, then street within Hamburg; row 2 is Lüneburger Str. 9, store 1005.
		assertEquals(List.of("Bremen", "Hamburg", "Hamburg", "Hamburg", "Kiel"), rows(list, R.id.list_markets_child_city));
		assertEquals(List.of("Obernstr. 5", "Hauptstr. 1", "Lüneburger Str. 9", "Marktplatz 3", "Holstenstr. 2"),
				rows(list, R.id.list_markets_child_text));
		assertEquals(1005, tap(list, 2));
	}

	@Test
	public void nearestListShowsTheFourNearestAndFollowsANewFix() throws Exception
	{
		feedsAndStart();
		// A fix on Altona's own coordinates: Altona comes first at "(0,00km)", written with a
		// decimal comma, and only four of five stores are listed, leaving out Bremen.
		simulate(fix(53.55, 9.93));
		ActStoreListSortedDistance list = Robolectric.buildActivity(ActStoreListSortedDistance.class).setup().get();
		assertEquals(List.of("Markt Altona", "Center Wandsbek", "Markt Harburg", "Markt Kiel"), rows(list, R.id.list_markets_child_text));
		assertEquals("(0,00km)", rows(list, R.id.list_markets_child_distance_text).get(0));
		assertEquals(1002, tap(list, 1));

		// The open screen follows the new fix at Bremen without being rebuilt; now Kiel is left
		// out.
		simulate(fix(53.08, 8.80));
		idle();
		assertEquals(List.of("Markt Bremen", "Markt Harburg", "Markt Altona", "Center Wandsbek"), rows(list, R.id.list_markets_child_text));
		assertEquals("(0,00km)", rows(list, R.id.list_markets_child_distance_text).get(0));
		assertEquals(1003, tap(list, 0));

		// Less than a tenth of a kilometre apart, the nearer store still comes first.
		simulate(fix(53.5052, 9.955));
		list = Robolectric.buildActivity(ActStoreListSortedDistance.class).setup().get();
		assertEquals(List.of("Markt Altona", "Markt Harburg", "Center Wandsbek", "Markt Bremen"), rows(list, R.id.list_markets_child_text));
	}

	@Test
	public void detailsShowTheStoreAndCentreTheMapOnItOrTheImageOffline() throws Exception
	{
		feedsAndStart();
		ActStoreDetails details = details(1001);
		assertEquals("Markt Altona", ((TextView) details.findViewById(R.id.markets_name)).getText().toString());
		assertEquals("Hauptstr. 1\n22765 Hamburg\n\n040 1001", ((TextView) details.findViewById(R.id.markets_adress)).getText().toString());
		assertEquals("Mo-Fr 8-20 Uhr\nSa 8-18 Uhr", ((TextView) details.findViewById(R.id.markets_oeffnungszeiten)).getText().toString());
		MapView map = (MapView) details.findViewById(R.id.mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Map coordinates are millionths of a degree: 53.55 becomes 53550000, 9.93 becomes
		// 9930000.
		assertEquals(53550000, map.getMapCenter().getLatitudeE6());
		assertEquals(9930000, map.getMapCenter().getLongitudeE6());
		// The first overlay holds one pin, at the store.
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals(53550000, pins.getItem(0).getPoint().getLatitudeE6());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the map is hidden and a still image shown instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		details = details(1001);
		assertEquals(View.GONE, details.findViewById(R.id.mapview).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_markets).getVisibility());
	}

	@Test
	public void phoneDialsTheStoreAndFlyerOpensItsProspectPage() throws Exception
	{
		feedsAndStart();
		ActStoreDetails details = details(1001);
		details.findViewById(R.id.act_store_detail_iv_telefon).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the phone number shown in the address text.
		assertEquals("tel:040 1001", dial.getDataString());
		details.findViewById(R.id.act_store_detail_iv_handzettel).performClick();
		ActFavStoreWebViewProspect flyer = follow(details, ActFavStoreWebViewProspect.class);
		assertEquals("http://markt1001.example/prospekt", shadowOf((WebView) flyer.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, details(1005).findViewById(R.id.act_store_detail_iv_handzettel).getVisibility());
	}

	@Test
	public void heimatmarktMakesTheStoreTheFavouriteThatTheAppFollows() throws Exception
	{
		feedsAndStart();
		assertFalse(CategoryHelper.getInstance(main).getCategoryIDs().contains(3));
		// Main is paused while details is in front and resumed at the end, when its gallery must
		// show two offers.
		mainController.pause();
		ActStoreDetails details = details(1002);
		assertEquals(View.VISIBLE, details.findViewById(R.id.act_store_detail_iv_notice).getVisibility());
		details.findViewById(R.id.map_imagebutton_heimatmarkt).performClick();
		// Confirming shows a second dialog naming the store as the new Heimatmarkt.
		yes();
		assertEquals("Center Wandsbek ist nun Ihr Heimatmarkt",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.act_store_detail_iv_notice).getVisibility());
		// Choosing 1002 changes what depends on the favourite: deals for the store, category 3,
		// this week's centre prospect list fetched through the proxy, and its prospect image.
		assertEquals(1002, StoreHelper.getInstance(main).getFavStore().getKdnr());
		assertEquals(2, DealHelper.getInstance(main).getDealsForStore().size());
		assertTrue(CategoryHelper.getInstance(main).getCategoryIDs().contains(3));
		assertTrue(server.requests.contains("GET /prospects/" + week(true) + "_center.plist"));
		assertNotNull(ProspectHelper.getInstance(main).getBitmap("prospekt_edeka_1", true));
		mainController.resume();
		assertEquals(2, ((Gallery) main.findViewById(R.id.act_main_gallery)).getCount());

		// ActStores now shows the favourite's row, and tapping it opens details for 1002.
		ActivityController<ActStores> stores = Robolectric.buildActivity(ActStores.class).setup();
		assertEquals(View.VISIBLE, stores.get().findViewById(R.id.act_stores_ll_fav_store).getVisibility());
		TextView fav = (TextView) stores.get().findViewById(R.id.act_stores_tv_fav_Store);
		assertEquals("Center Wandsbek", fav.getText().toString());
		fav.performClick();
		assertEquals(1002, shadowOf(stores.get()).getNextStartedActivity().getIntExtra("storeKdnr", 0));
	}

	@Test
	public void navigateOpensARouteFromTheLastFixToTheStore() throws Exception
	{
		feedsAndStart();
		// Without a fix the maps app starts from where the device is.
		ActStoreDetails details = details(1004);
		details.findViewById(R.id.map_imagebutton_navigate).performClick();
		yes();
		// Without a fix saddr stays empty; daddr is the store's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=54.32,10.13", shadowOf(details).getNextStartedActivity().getDataString());

		// After a fix, saddr carries its coordinates as given.
		simulate(fix(53.5, 10.0));
		details = details(1004);
		details.findViewById(R.id.map_imagebutton_navigate).performClick();
		yes();
		Intent route = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?saddr=53.5,10.0&daddr=54.32,10.13", route.getDataString());
	}
}
