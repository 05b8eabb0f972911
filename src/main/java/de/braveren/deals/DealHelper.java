/*
 * Keeps one process-wide instance that owns the deal list: it loads the list from an app-private
 * file at creation, writes it back in save, and replaces it from the web feed when the week
 * changes. Filtered views come from the stored deals by store ID and favourite store, by category
 * and by the special-offer flag. The store view is cached until updateDealsForStore runs, while
 * the special-offer and category views are rebuilt on every call.
 */
package de.braveren.deals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import de.braveren.R;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.stores.Store;
import de.braveren.stores.StoreHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DealHelper
{
	private static DealHelper instance;
	private Context context;
	private String sFileDeals;
	private ArrayList<Deal> dealsForStore;
	private ArrayList<Deal> dealsForCategory;
	private ArrayList<Deal> dealsForSpecialOffer;
	private static final String TAG = "DealHelper";
	private DealList dealList;

	public static DealHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DealHelper(context);
		}
		return instance;
	}
	
	private DealHelper(Context context)
	{
		this.context = context;
		// Loading runs at once and every path assigns dealList, so a missing or unreadable file
		// yields an empty DealList.
		sFileDeals = context.getString(R.string.filename_deals);
		loadDealsFromDisk();
	}
	
	/**
	 * Liest Angebote aus dem internen Speicher
	 */
	private void loadDealsFromDisk()
	{
		boolean bFileDealsFound = false;
		try
		{
			// Names are compared ignoring case; with no match no stream is opened and no error is
			// logged.
			String[] files = context.fileList();
			for (String file : files)
			{
				if (file.equalsIgnoreCase(sFileDeals))
				{
					bFileDealsFound = true;
					break;
				}
			}
			if (bFileDealsFound)
			{
				FileInputStream fileInputStream = context.openFileInput(sFileDeals);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				// A file that does not deserialize into a DealList throws here, and the catch
				// starts an empty list.
				dealList = (DealList) objectInputStream.readObject();
				fileInputStream.close();
				objectInputStream.close();
			} 
			else
			{
				dealList = new DealList();
			}
		} 
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "loadDealsFromDisk()", e);
			dealList = new DealList();
		}
	}
	
	/**
	 * Schreibt die Angebote in den internen Speicher
	 */
	public void save() 
	{
		try
		{
			// Overwrites the file with the whole current list, cart flags included; failures are
			// only logged.
			FileOutputStream fileOutputStream = context.openFileOutput(sFileDeals, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(dealList);
			fileOutputStream.close();
			objectOutputStream.close();
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "save()", e);
		}
	}
	
	/**
	 * Lädt die aktuellen Angebote aus dem Internet
	 */
	public void tryToGetNewDeals()
	{
		try
		{
			//Erstmal sicherstellen, dass eine Verbindung besteht
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without an active, available and connected network the method returns silently.
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
			{
				Calendar calendar = new GregorianCalendar();
				// Uses tomorrow's week. A lenient GregorianCalendar rolls day 366 or 367 into the
				// next year, so the year is read back from weekCalendar.
				int day_tomorrow = calendar.get(Calendar.DAY_OF_YEAR) + 1;
				int year = calendar.get(Calendar.YEAR);
				Calendar weekCalendar = new GregorianCalendar(year, Calendar.JANUARY, day_tomorrow);
				int week = weekCalendar.get(Calendar.WEEK_OF_YEAR);
				year = weekCalendar.get(Calendar.YEAR);
				// Week 1 may begin in December and the last week end in January: the year is the
				// one the week belongs to.
				if (week == 1 && weekCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
					year++;
				else if (week > 50 && weekCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
					year--;
				// Week and year are joined without a separator, giving the key that names the feed
				// file between the URL prefix and postfix and is kept as lastUpdate.
				String sActWeekYear = week + "" + year;
				boolean bNewDealsFound = false;

				// lastUpdate is set only when the feed held deals, so an empty feed is fetched
				// again on the next call, and the shopping list is cleared whenever the feed was
				// read, even when it held no deals.
				if (!dealList.getLastUpdate().equalsIgnoreCase(sActWeekYear))
				{
					// Read XML ...
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Keine externen Entitäten aus dem geladenen XML auflösen
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					HandlerDeals dealsHandler = new HandlerDeals();
					xr.setContentHandler(dealsHandler);
					String sUrlProductlist = context.getString(R.string.url_deals_prefix);
					sUrlProductlist = sUrlProductlist + sActWeekYear;
					sUrlProductlist = sUrlProductlist + context.getString(R.string.url_deals_postfix);
					Log.i(TAG, "url " + sUrlProductlist);
					URL url = new URL(sUrlProductlist);
					InputStream inputStream = url.openStream();
					InputStreamReader isr = new InputStreamReader(inputStream);
					// A network or parse error jumps to the catch, leaving dealList, the files and
					// the shopping list unchanged.
					xr.parse(new InputSource(isr));
					isr.close();

					if (dealsHandler.getDeals().size() > 0)
					{
						// This method does not call save, and dealsForStore keeps its old deals
						// until updateDealsForStore runs.
						dealList.setDeals(dealsHandler.getDeals());
						dealList.setLastUpdate(sActWeekYear);

						// Gespeicherte Dateien außer den eigenen Datendateien loeschen, wenn es neue Daten gibt
						for (String f : context.fileList())
						{
							// Everything except the six data files named in string resources is
							// deleted, including images saved by Deal.
							if (!f.equals(context.getString(R.string.filename_deals)) && !f.equals(context.getString(R.string.filename_settings)) && !f.equals(context.getString(R.string.filename_stores)) && !f.equals(context.getString(R.string.filename_prospects)) && !f.equals(context.getString(R.string.filename_weeklyad)) && !f.equals(context.getString(R.string.filename_shoppinglist)))
							{
								context.deleteFile(f);
							}
						}
						bNewDealsFound = true;
					}
					if (bNewDealsFound)
					{
						// Runs on the calling thread and downloads each special-offer image in
						// turn, so the call can take long.
						for (Deal d : getDealsForSpecialOffer())
						{
							d.getBitmapFromUrl(context);
						}
					}
					ShoppingListHelper.getInstance(context).clearShoppingList();
				}
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG, "tryToGetNewDeals()", e);
		}
	}
	
	/**
	 * Alle Angebote, die "in Aktion" sind
	 * 
	 * @return ArrayList<Deal>
	 */
	public ArrayList<Deal> getDealsForSpecialOffer()
	{
		updateDealsForSpecialOffer();
		return dealsForSpecialOffer;
	}
	
	/**
	 * "Laufende Aktionen" updaten.
	 */
	private void updateDealsForSpecialOffer()
	{
		// Among special offers, store ID 9999 is always taken, 9998 only when isFavStoreCenter is
		// true, and no other store ID.
		dealsForSpecialOffer = new ArrayList<Deal>();
		for (Deal deal : dealList.getDeals())
		{
			if (deal.isSpecialOffer())
			{
				if (StoreHelper.getInstance(context).isFavStoreCenter() && deal.getProductStoreID() == 9998)
				{
					dealsForSpecialOffer.add(deal);
				}
				else if (deal.getProductStoreID() == 9999)
				{
					dealsForSpecialOffer.add(deal);
				}
			}
		}
	}
	
	/**
	 * Alle Angebote für den ausgewählten Store
	 * 
	 * @return ArrayList<Deal>
	 */
	public ArrayList<Deal> getDealsForStore()
	{
		// Built once; after the favourite store or the deal list changes, call updateDealsForStore
		// and then CategoryHelper.updateCategoryIDs.
		if (dealsForStore == null)
		{
			updateDealsForStore();
		}
		return dealsForStore;
	}
	
	/**
	 * Ermittelt die Produkte für den aktuellen Store
	 */
	public void updateDealsForStore()
	{
		StoreHelper storeHelper = StoreHelper.getInstance(context);
		Store favStore = storeHelper.getFavStore();
		// Store ID 9999 is always kept; with a favourite store its own kdnr is kept, and 9998 only
		// if the store is a center; with none, only 9999 remains. A non-center store with kdnr 42
		// keeps 9999 and 42 and drops 9998.
		dealsForStore = new ArrayList<Deal>();
		for (Deal deal : dealList.getDeals())
		{
			if (deal.getProductStoreID() == 9999)
			{
				dealsForStore.add(deal);
			} 
			else if (favStore != null && (deal.getProductStoreID() == 9998 || deal.getProductStoreID() == favStore.getKdnr()))
			{
				if (favStore.isCenter())
				{
					dealsForStore.add(deal);
				}
				else
				{
					if (deal.getProductStoreID() == favStore.getKdnr())
					{
						dealsForStore.add(deal);
					}
				}
			}
		}
	}
	
	/**
	 * Löscht die Angebote der Einkaufsliste
	 */
	public void clearShoppingList()
	{
		// Resets every stored deal, not only those of the current store, and writes the list at
		// once.
		for (Deal deal : dealList.getDeals())
		{
			deal.setInShoppingCart(false);
		}
		save();
	}
	
	/**
	 * Gibt die Angebote zu einer Kategorie zurück
	 * 
	 * @param iCategory
	 * @return ArrayList<Deal>
	 */
	public ArrayList<Deal> getDealsForCategory(int iCategory)
	{
		// Filters the cached store view, so it follows dealsForStore; each call builds a new list.
		dealsForCategory = new ArrayList<Deal>();
		for (Deal deal : getDealsForStore())
		{
			if (deal.getProductCategoryID() == iCategory)
			{
				dealsForCategory.add(deal);
			}	
		}
		return dealsForCategory;
	}
	
	/**
	 * Gibt alle Angebote zurück
	 * 
	 * @return ArrayList<Deal>
	 */
	public ArrayList<Deal> getDeals()
	{
		// Returns the live list held by DealList, so changes by callers reach what save writes.
		return dealList.getDeals();
	}
}
