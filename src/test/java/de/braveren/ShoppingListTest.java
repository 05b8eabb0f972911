/*
 * Exercises the shopping-list screen. open() starts the app with one deal and a weekly ad,
 * optionally fills the list through the ShoppingListHelper singleton, and then builds
 * ActShoppingList over it. Tests build rows straight from the list view's adapter with row() and
 * find entries by name with position(), because the list is kept sorted and indexes shift as
 * entries come and go. Persistence is checked by clearing the helper's static instance so the next
 * getInstance reads the stored list again.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.gui.ActPicture;
import de.braveren.gui.ActShoppingList;
import de.braveren.shoppinglist.ShoppingListEntries;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShoppingListTest extends AppTest
{
	/**
	 * The ShoppingListHelper instance getInstance returns, so entries added through it show on the
	 * screen.
	 */
	private ShoppingListHelper list;
	private ActivityController<ActShoppingList> controller;
	private ActShoppingList act;

	/** Starts the app with a deal and a weekly ad, and opens the shopping list over the given entries. */
	private void open(boolean withEntries) throws Exception
	{
		deals(deal("a", "Äpfel", 1, 9999, true, 1, 1));
		weeklyAd();
		startApp();
		list = ShoppingListHelper.getInstance(start.get());
		// With entries the list holds five: two texts, a 40×60 photo named "77", the fed deal, and
		// the weekly ad, which counts once setIntoShoppingCart(true) is called.
		if (withEntries)
		{
			list.addText("Zucker");
			list.addPhoto(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), "77");
			list.addDeal(DealHelper.getInstance(start.get()).getDeals().get(0));
			list.addText("Mehl");
			WeeklyAdHelper.getInstance(start.get()).setIntoShoppingCart(true);
		}
		// The activity is built after the entries exist, so it shows them from creation.
		controller = Robolectric.buildActivity(ActShoppingList.class).setup();
		act = controller.get();
	}

	private View row(int position)
	{
		// Builds a new row for position from the adapter, without waiting for the list view's
		// layout.
		ListView lv = (ListView) act.findViewById(R.id.shopping_listview);
		return lv.getAdapter().getView(position, null, lv);
	}

	private int position(String name)
	{
		// Index of the first entry with that name in the sorted list; photos carry the empty name,
		// so position("") finds the photo. No match throws AssertionError.
		List<ShoppingListEntries> entries = list.getShoppingList();
		for (int i = 0; i < entries.size(); i++)
			if (entries.get(i).getName().equals(name))
				return i;
		throw new AssertionError(name);
	}

	private String counter()
	{
		return ((TextView) act.findViewById(R.id.header_shoppingcart_counter)).getText().toString();
	}

	@Test
	public void listShowsItsEntriesSortedEachInItsForm() throws Exception
	{
		open(true);
		// Five entries; leaving out the weekly ad, the order is deal, then texts by name (Mehl
		// before Zucker), then the photo.
		assertEquals("5", counter());
		List<ShoppingListEntries.typ> types = new ArrayList<ShoppingListEntries.typ>();
		for (ShoppingListEntries e : list.getShoppingList())
			if (e.getType() != ShoppingListEntries.typ.weekly)
				types.add(e.getType());
		assertEquals(List.of(ShoppingListEntries.typ.deal, ShoppingListEntries.typ.text, ShoppingListEntries.typ.text,
				ShoppingListEntries.typ.photo), types);
		assertTrue(position("Mehl") < position("Zucker"));

		View deal = row(position("Äpfel"));
		assertEquals("Äpfel", ((TextView) deal.findViewById(R.id.list_shopping_text)).getText().toString());
		assertNotNull(((ImageView) deal.findViewById(R.id.list_shopping_thumb)).getDrawable());
		// A text row hides the thumbnail as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(position("Mehl")).findViewById(R.id.list_shopping_thumb).getVisibility());
		// The photo shows in the polaroid frame rather than as a thumbnail.
		View photo = row(position(""));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.list_shopping_layout_polaroid).getVisibility());
		assertNotNull(((ImageView) photo.findViewById(R.id.list_shopping_polaroid_iv)).getDrawable());
		View weekly = row(position("Wochenknaller"));
		assertNotNull(((ImageView) weekly.findViewById(R.id.list_shopping_thumb)).getDrawable());
	}

	@Test
	public void manyPhotosAndTextsSortTextsByNameThenPhotosAsTaken() throws Exception
	{
		open(false);
		for (int i = 0; i < 16; i++)
		{
			list.addPhoto(Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888), "" + i);
			// The letter is 'A' + (i * 7 % 26); as 7 and 26 share no factor, the sixteen values of
			// i give sixteen different letters, among them A (i = 0) and Z (i = 11, since 77 % 26
			// = 25).
			list.addText("Artikel " + (char) ('A' + i * 7 % 26));
		}
		// Texts take indexes 0 to 15 sorted by name; the photos follow at 16 to 31 in the order
		// added, each stored as its name plus ".png".
		List<ShoppingListEntries> sorted = list.getShoppingList();
		assertEquals("Artikel A", sorted.get(0).getName());
		assertEquals("Artikel Z", sorted.get(15).getName());
		for (int i = 0; i < 16; i++)
			assertEquals(i + ".png", sorted.get(16 + i).getDrawablePath());
	}

	@Test
	public void anUnreadableListFileStartsAnEmptyList() throws Exception
	{
		// Bytes that form no stored list are written to the list file before the start; the list
		// must come up empty instead of failing.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shoppinglist.dat").toPath(), "kaputt".getBytes());
		open(false);
		assertEquals("0", counter());
	}

	@Test
	public void writeButtonAddsATextAndRefusesAnEmptyOne() throws Exception
	{
		open(false);
		act.findViewById(R.id.shopping_list_add_button).performClick();
		// The add button reveals the write button, which opens an AlertDialog whose view is the
		// EditText.
		act.findViewById(R.id.list_shopping_write_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Butter");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs queued main-thread work before the counter is read.
		idle();
		assertEquals("1", counter());
		assertEquals("Butter", list.getShoppingList().get(0).getName());

		act.findViewById(R.id.list_shopping_write_button).performClick();
		// Confirming an empty field adds nothing and shows a toast instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", counter());
		assertEquals("Bitte geben Sie etwas ein", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingANameTicksAndUnticksItAndTheTickIsKept() throws Exception
	{
		open(true);
		View mehl = row(position("Mehl"));
		mehl.findViewById(R.id.list_shopping_text).performClick();
		assertEquals(View.VISIBLE, mehl.findViewById(R.id.list_shopping_done).getVisibility());
		View zucker = row(position("Zucker"));
		zucker.findViewById(R.id.list_shopping_text).performClick();
		// One tap ticks Zucker and the second unticks it.
		zucker.findViewById(R.id.list_shopping_text).performClick();
		assertEquals(View.INVISIBLE, zucker.findViewById(R.id.list_shopping_done).getVisibility());

		// Pausing stores the list; dropping the static instance makes getInstance read it back,
		// showing the ticks were saved.
		controller.pause();
		setStatic(ShoppingListHelper.class, "instance", null);
		list = ShoppingListHelper.getInstance(act);
		assertTrue(list.getShoppingList().get(position("Mehl")).isChecked());
		assertFalse(list.getShoppingList().get(position("Zucker")).isChecked());
	}

	@Test
	public void quantityDialogSetsCountAndUnitAndTheRowShowsThem() throws Exception
	{
		open(true);
		row(position("Mehl")).findViewById(R.id.list_shopping_menge).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_menge_et)).setText("3");
		((Spinner) dialog.findViewById(R.id.dialog_menge_spinner)).setSelection(Deal.ProductUnit.kg.ordinal());
		dialog.findViewById(R.id.dialog_menge_btn_yes).performClick();
		ShoppingListEntries mehl = list.getShoppingList().get(position("Mehl"));
		assertEquals(3, mehl.getProductCount());
		assertEquals(Deal.ProductUnit.kg, mehl.getProductUnit());
		// Reloads from storage to check the unit was saved, then puts back the old instance, which
		// the test's later lookups through list still use.
		setStatic(ShoppingListHelper.class, "instance", null);
		assertEquals(Deal.ProductUnit.kg, ShoppingListHelper.getInstance(act).getShoppingList().get(position("Mehl")).getProductUnit());
		setStatic(ShoppingListHelper.class, "instance", list);
		ListView lv = (ListView) act.findViewById(R.id.shopping_listview);
		// Real children exist only after layout; once all five are laid out, a child's index
		// equals its list position.
		waitFor(() -> lv.getChildCount() == 5);
		TextView menge = (TextView) lv.getChildAt(position("Mehl")).findViewById(R.id.list_shopping_menge);
		assertEquals("3", menge.getText().toString());
		// The row shows the count over the kilo background.
		assertEquals(R.drawable.list_shopping_kilo_xml, shadowOf(menge.getBackground()).getCreatedFromResId());

		// A deal brings its unit: no spinner; an empty field changes nothing.
		row(position("Äpfel")).findViewById(R.id.list_shopping_menge).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_menge_spinner).getVisibility());
		dialog.findViewById(R.id.dialog_menge_btn_yes).performClick();
		assertEquals(0, list.getShoppingList().get(position("Äpfel")).getProductCount());
	}

	@Test
	public void deleteModeRemovesEntriesAndUnmarksThem() throws Exception
	{
		open(true);
		ListView lv = (ListView) act.findViewById(R.id.shopping_listview);
		waitFor(() -> lv.getChildCount() == 5);
		View config = act.findViewById(R.id.shopping_list_config_button);
		// Config enters delete mode: delete-all appears, add hides, and each row shows its delete
		// button.
		config.performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.shopping_list_delete_all_button).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.shopping_list_add_button).getVisibility());
		View deal = lv.getChildAt(position("Äpfel"));
		assertEquals(View.VISIBLE, deal.findViewById(R.id.list_shopping_delete_item).getVisibility());
		// Deleting the deal row drops the counter from 5 to 4 and clears the deal's own in-cart
		// flag.
		deal.findViewById(R.id.list_shopping_delete_item).performClick();
		assertEquals("4", counter());
		assertFalse(DealHelper.getInstance(act).getDeals().get(0).isInShoppingCart());
		// After idle() the rows are rebound, so the child at the weekly ad's new position is its
		// row.
		idle();
		lv.getChildAt(position("Wochenknaller")).findViewById(R.id.list_shopping_delete_item).performClick();
		assertFalse(WeeklyAdHelper.getInstance(act).isInShoppingCart());
		// A second tap leaves delete mode and hides the row delete buttons again.
		config.performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.shopping_list_add_button).getVisibility());
		assertEquals(View.GONE, deal.findViewById(R.id.list_shopping_delete_item).getVisibility());

		config.performClick();
		// Delete-all empties the list and also leaves delete mode.
		act.findViewById(R.id.shopping_list_delete_all_button).performClick();
		assertEquals("0", counter());
		assertEquals(View.GONE, act.findViewById(R.id.shopping_list_delete_all_button).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.shopping_list_add_button).getVisibility());
	}

	@Test
	public void mailSendsTheEntriesAsTextAndThePhotosAsAttachments() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(true);
		// The mail button starts a chooser wrapping ACTION_SEND_MULTIPLE; each entry name stands
		// on its own line of the text, except the weekly ad.
		act.findViewById(R.id.header_title_layout_shoppingcart_email).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Einkaufsliste", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\nÄpfel\n") && text.contains("\nMehl\n") && text.contains("\nZucker\n"));
		assertFalse(text, text.contains("Wochenknaller"));
		ArrayList<Uri> photos = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, photos.size());
		// Photo "77" is attached as a non-empty copy named 77.png in the external storage
		// directory.
		File copy = new File(photos.get(0).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "77.png"), copy);
		assertTrue(copy.length() > 0);
		// The mail app's answer adds no photo.
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals("5", counter());
	}

	/** Stands in for MediaStore: the row it inserts names the picture that the camera wrote. */
	public static class MediaStoreStandIn extends ContentProvider
	{
		/**
		 * Set by the test before the camera result arrives; query reports its path.
		 */
		static File picture;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Every insert returns the given URI with "42" appended, which becomes the photo's
			// name "42.png".
			return Uri.withAppendedPath(uri, "42");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// One row: the picture's path, then the id from the URI's last segment. MatrixCursor
			// takes the projection as its columns, so the projection asked for must have exactly
			// two, in that order.
			cursor.addRow(new Object[] { picture.getAbsolutePath(), uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void photoButtonTakesAPictureIntoTheList() throws Exception
	{
		open(false);
		act.findViewById(R.id.list_shopping_photo_button).performClick();
		// Without mounted external storage the photo button only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Die Funktion ist nur mit einer SD-Karte"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering MediaStoreStandIn under MediaStore.AUTHORITY routes the app's insert and
		// query to it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		act.findViewById(R.id.list_shopping_photo_button).performClick();
		Intent capture = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("media", target.getAuthority());

		// The camera's picture, a red 60×40 PNG, is written where query will point.
		MediaStoreStandIn.picture = tmp.newFile("camera.png");
		Bitmap taken = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.picture))
		{
			taken.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// After RESULT_OK one photo entry exists, named after id 42, with loadable full and
		// thumbnail bitmaps, and the camera's file is removed.
		shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("1", counter());
		ShoppingListEntries photo = list.getShoppingList().get(0);
		assertEquals(ShoppingListEntries.typ.photo, photo.getType());
		assertEquals("42.png", photo.getDrawablePath());
		assertNotNull(photo.getBitmap(act));
		assertNotNull(photo.getBitmapThumb(act));
		assertFalse(MediaStoreStandIn.picture.exists());
	}

	@Test
	public void picturesOpenLargeAndTheWeeklyAdOpensItsDialog() throws Exception
	{
		open(true);
		// The deal's thumbnail opens ActPicture with the deal image, checked by the colour of
		// pixel (3, 3).
		row(position("Äpfel")).findViewById(R.id.list_shopping_thumb).performClick();
		Intent picture = shadowOf(act).getNextStartedActivity();
		ActPicture large = Robolectric.buildActivity(ActPicture.class, picture).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) large.findViewById(R.id.imageview_picture)).getDrawable()).getBitmap();
		assertEquals(colour("a"), shown.getPixel(3, 3) & 0xFFFFFF);

		row(position("")).findViewById(R.id.list_shopping_polaroid_iv_rahmen).performClick();
		// The polaroid frame passes the photo's list position as "shoppingListID"; the default of
		// -1 would mean the extra is missing.
		assertEquals(position(""), shadowOf(act).getNextStartedActivity().getIntExtra("shoppingListID", -1));

		// The weekly ad's thumbnail opens the ad dialog instead of a picture screen.
		row(position("Wochenknaller")).findViewById(R.id.list_shopping_thumb).performClick();
		Dialog aktion = ShadowDialog.getLatestDialog();
		assertTrue(aktion.isShowing());
		assertNotNull(aktion.findViewById(R.id.dialog_aktion_iv_aktion));
	}
}
