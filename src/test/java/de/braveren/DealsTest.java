/*
 * Drives the deals screens through the running app. feedsAndStart serves two stores, seven deals
 * across categories 1, 3, 8, 10, 15 and 16 and one prospect, then starts the app; the tests go
 * from the main screen into ActCategory and ActDeals and check titles, row order, images, the add
 * button, the cart counter and the row that leads to the next category. Other tests call
 * CategoryHelper and DealHelper directly to check which deals and categories each favourite store
 * sees. row and text rebuild a list row through its adapter and read a TextView from it.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.braveren.deals.CategoryHelper;
import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.gui.ActCategory;
import de.braveren.gui.ActDeals;
import de.braveren.gui.ActMain;
import de.braveren.gui.ActShoppingList;
import de.braveren.prospects.ProspectHelper;
import de.braveren.prospects.ProspectList;
import de.braveren.stores.StoreHelper;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DealsTest extends AppTest
{
	private ActMain main;

	private void feedsAndStart() throws Exception
	{
		// Store 1001 is a normal market and 1002 a center, set by the center flag.
		stores(store(1001, false, false, "Markt Altona", "22765", "Hamburg", "Hauptstr. 1", "53.55", "9.93"),
				store(1002, true, false, "Center Wandsbek", "22041", "Hamburg", "Marktplatz 3", "53.57", "10.07"));
		// The deals carry store ids 9999, 9998 and 1001, and Bananen is the only special offer.
		deals(deal("o", "Orangen", 1, 9999, false, 0, 2), deal("b", "Bananen", 1, 9999, true, 1, 1), deal("k", "Gouda", 3, 9999, false, 0, 1),
				deal("s", "Saft", 15, 9999, false, 0, 1), deal("w", "Kerzen", 10, 9999, false, 0, 1), deal("l", "Lachs", 16, 9998, false, 0, 1),
				deal("m", "Brötchen", 8, 1001, false, 0, 1));
		prospects("edeka", "prospekt_edeka_1");
		main = startApp().get();
	}

	private ActCategory openCategories()
	{
		main.findViewById(R.id.act_main_deals).performClick();
		return follow(main, ActCategory.class);
	}

	private ActDeals openDeals(ActCategory categories, int position)
	{
		// performItemClick goes through the list's item click listener, as a tap would.
		shadowOf((ListView) categories.findViewById(R.id.category_list)).performItemClick(position);
		return follow(categories, ActDeals.class);
	}

	private static View row(Activity act, int listId, int position)
	{
		ListView lv = (ListView) act.findViewById(listId);
		// getView with a null convertView builds a fresh row each time, so the row reflects the
		// adapter's current data rather than what the ListView laid out earlier.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesShowTheStoresCategoriesInSortOrderUnderTheProspectWeek() throws Exception
	{
		feedsAndStart();
		ActCategory categories = openCategories();
		String title = text(categories.getWindow().getDecorView(), R.id.header_title);
		assertEquals(ProspectHelper.getInstance(main).getTitleString(), title);
		// The expected form is day and month of one or two digits for the start, the same for the
		// end, then a four-digit year.
		assertTrue(title, title.matches("\\d{1,2}\\.\\d{1,2}\\. - \\d{1,2}\\.\\d{1,2}\\.\\d{4}"));
		// The counter reads "0" because the helpers were reset and nothing has been added yet.
		assertEquals("0", text(categories.getWindow().getDecorView(), R.id.header_shoppingcart_counter));
		ListAdapter adapter = ((ListView) categories.findViewById(R.id.category_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = row(categories, R.id.category_list, i);
			names.add(text(row, R.id.list_entry_category_text));
			assertNotNull(((ImageView) row.findViewById(R.id.list_entry_category_drawable_left)).getDrawable());
		}
		// The order differs from the id list [1, 3, 10, 15] checked below, so rows follow a sort
		// order rather than ids; categories 8 and 16 are missing because without a favourite only
		// the five deals with store id 9999 count, as the last test shows.
		assertEquals(Arrays.asList("Obst und Gemüse", "Käse SB", "Getränke", "Weitere Produkte"), names);
	}

	@Test
	public void titleIsTheCurrentWeekBeforeAnyProspectsAndAStoredWeekInItsOwnYear() throws Exception
	{
		// Only a deals feed is served, with no prospects plist, so the title has no prospect week
		// to use.
		deals(deal("o", "Orangen", 1, 9999, false, 0, 2));
		main = startApp().get();
		String title = text(openCategories().getWindow().getDecorView(), R.id.header_title);
		assertTrue(title, title.matches("\\d{1,2}\\.\\d{1,2}\\. - \\d{1,2}\\.\\d{1,2}\\.\\d{4}"));

		// Week 1 of next year, fetched in late December
		ProspectList stored = new ProspectList();
		// The lastUpdate key uses the week(true) form: two-digit week, then week year.
		stored.setLastUpdate("012027");
		try (ObjectOutputStream out = new ObjectOutputStream(main.openFileOutput("prospects.dat", 0)))
		{
			out.writeObject(stored);
		}
		// Nulling the instance keeps getInstance from returning the helper built during startApp;
		// the expected span starts in the calendar year before the stored week year.
		setStatic(ProspectHelper.class, "instance", null);
		assertEquals("28.12. - 2.1.2027", ProspectHelper.getInstance(main).getTitleString());
	}

	@Test
	public void categoryOpensItsDealsWithImagesFromFilesOrTheBackend() throws Exception
	{
		feedsAndStart();
		Deal orangen = DealHelper.getInstance(main).getDealsForCategory(1).get(0);
		// Before the list opens, Orangen, which is not a special offer, has no bitmap yet.
		assertNull(orangen.getBitmap(main));
		ActDeals deals = openDeals(openCategories(), 0);
		assertEquals("OBST UND GEMÜSE", text(deals.getWindow().getDecorView(), R.id.header_title));
		// Three rows: Bananen, Orangen, and the row that leads to the next category.
		assertEquals(3, ((ListView) deals.findViewById(R.id.lv_deals)).getAdapter().getCount());
		// Bananen (catSortOrder 1) is a special offer, its image already fetched at the start.
		View bananen = row(deals, R.id.lv_deals, 0);
		assertEquals(colour("b"), ((BitmapDrawable) ((ImageView) bananen.findViewById(R.id.product_drawable)).getDrawable()).getBitmap().getPixel(3, 3) & 0xFFFFFF);
		// The test polls and rebuilds the row until the Orangen image view turns visible, since
		// that image arrives in the background.
		waitFor(() -> row(deals, R.id.lv_deals, 1).findViewById(R.id.product_drawable).getVisibility() == View.VISIBLE);
		ImageView iv = (ImageView) row(deals, R.id.lv_deals, 1).findViewById(R.id.product_drawable);
		assertEquals(colour("o"), ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(3, 3) & 0xFFFFFF);
		// The logged request shows the image came from the backend and not from a local file.
		assertTrue(server.requests.contains("GET /deals/o.png"));
	}

	@Test
	public void addButtonPutsTheDealIntoTheShoppingListAndStaysMarked() throws Exception
	{
		feedsAndStart();
		// The screens are built directly rather than through follow, keeping controllers so the
		// deals screen can be paused and resumed below.
		ActivityController<ActCategory> categories = Robolectric.buildActivity(ActCategory.class).setup();
		shadowOf((ListView) categories.get().findViewById(R.id.category_list)).performItemClick(0);
		ActivityController<ActDeals> deals = Robolectric.buildActivity(ActDeals.class, shadowOf(categories.get()).getNextStartedActivity()).setup();
		View add = row(deals.get(), R.id.lv_deals, 0).findViewById(R.id.product_add_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals(View.GONE, add.getVisibility());
		assertEquals("1", text(deals.get().getWindow().getDecorView(), R.id.header_shoppingcart_counter));
		// After pause and resume the button must still be hidden, so the marking has to outlast
		// the lifecycle round trip, not only the click's change to the view.
		deals.pause().resume();
		assertEquals(View.GONE, row(deals.get(), R.id.lv_deals, 0).findViewById(R.id.product_add_button).getVisibility());
	}

	@Test
	public void rowAfterTheLastDealOpensTheNextCategory() throws Exception
	{
		feedsAndStart();
		ActCategory categories = openCategories();
		ActDeals fruit = openDeals(categories, 0);
		// Position 2 is the row after the two fruit deals.
		View next = row(fruit, R.id.lv_deals, 2);
		assertEquals("Käse SB", text(next, R.id.list_entry_category_text));
		next.performClick();
		assertEquals("KÄSE SB", text(follow(fruit, ActDeals.class).getWindow().getDecorView(), R.id.header_title));

		// Getränke (id 15) is the last category id: an empty row follows its deals.
		ActDeals drinks = openDeals(categories, 2);
		// Position 1 comes right after Saft, the only drinks deal; that row has no category text
		// view.
		assertNull(row(drinks, R.id.lv_deals, 1).findViewById(R.id.list_entry_category_text));

		// A category without deals for this store (Lachs is a center's) shows the empty row alone.
		ActDeals none = Robolectric.buildActivity(ActDeals.class, new Intent().putExtra("catID", 16)).setup().get();
		assertEquals(1, ((ListView) none.findViewById(R.id.lv_deals)).getAdapter().getCount());
		assertNull(row(none, R.id.lv_deals, 0).findViewById(R.id.list_entry_category_text));
	}

	@Test
	public void cartIconOpensTheShoppingListOnBothScreens() throws Exception
	{
		feedsAndStart();
		ActCategory categories = openCategories();
		ActDeals deals = openDeals(categories, 0);
		categories.findViewById(R.id.header_shoppingcart).performClick();
		// follow asserts that each cart icon started ActShoppingList.
		follow(categories, ActShoppingList.class);
		deals.findViewById(R.id.header_shoppingcart).performClick();
		follow(deals, ActShoppingList.class);
	}

	@Test
	public void categoryIdsCollapseRepeatsAndNextFollowsTheIdList() throws Exception
	{
		feedsAndStart();
		CategoryHelper helper = CategoryHelper.getInstance(main);
		// Orangen and Bananen share category 1, yet it appears once; 8 and 16 are absent for the
		// reason above.
		assertEquals(Arrays.asList(1, 3, 10, 15), helper.getCategoryIDs());
		// getNextCategory steps through this id list, 1 to 3 and 10 to 15; the last id and an id
		// not in the list, such as 2, both give null.
		assertEquals(3, helper.getNextCategory(1).getId());
		assertEquals(15, helper.getNextCategory(10).getId());
		assertNull(helper.getNextCategory(15));
		assertNull(helper.getNextCategory(2));
	}

	@Test
	public void storeDealsTakeTheCenterDealsOnlyForACenterFavourite() throws Exception
	{
		feedsAndStart();
		DealHelper dealHelper = DealHelper.getInstance(main);
		// Without a favourite only the five 9999 deals count; favourite 1001 adds its Brötchen,
		// giving six.
		assertEquals(5, dealHelper.getDealsForStore().size());
		StoreHelper.getInstance(main).setFavStore(StoreHelper.getInstance(main).getStoreByKdnr(1001));
		assertEquals(6, dealHelper.getDealsForStore().size());
		assertEquals("Brötchen", dealHelper.getDealsForCategory(8).get(0).getName());
		// The center 1002 instead adds Lachs with id 9998 and drops Brötchen, still six deals, and
		// category 16 joins the ids.
		StoreHelper.getInstance(main).setFavStore(StoreHelper.getInstance(main).getStoreByKdnr(1002));
		List<Integer> ids = new ArrayList<Integer>();
		for (Deal d : dealHelper.getDealsForStore())
			ids.add(d.getProductStoreID());
		assertEquals(6, ids.size());
		assertTrue(ids.contains(9998));
		assertFalse(ids.contains(1001));
		assertEquals(Arrays.asList(1, 3, 10, 15, 16), CategoryHelper.getInstance(main).getCategoryIDs());
	}
}
