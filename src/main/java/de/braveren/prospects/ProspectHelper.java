/*
 * Keeps the weekly prospect list. A lazily created singleton loads the serialized ProspectList
 * from the app's private file. If a network is connected, it downloads the XML index for the
 * current week, parses it with HandlerProspects and saves it. The list's lastUpdate key, a
 * two-digit week followed by the year, decides whether a download is due, and getNewPropects()
 * skips that test. getBitmap() serves prospect images from private files, fetching a missing one
 * first, and getTitleString() turns the stored week into a Monday-to-Saturday range.
 */
package de.braveren.prospects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;

import de.braveren.R;
import de.braveren.stores.StoreHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProspectHelper
{
	private static final String TAG = "ProspectHelper";

	private static ProspectHelper instance = null;
	private ProspectList prospectList;

	private Context context;

	private String sFilePropect;

	public static ProspectHelper getInstance(final Context context)
	{
		if (instance == null)
			instance = new ProspectHelper(context);
		return instance;
	}

	private ProspectHelper(final Context context)
	{
		this.context = context;
		sFilePropect = context.getString(R.string.filename_prospects);

		// Loading must come first, because the download step compares its key against prospectList
		// and writes into it.
		loadProspectsFromDisk();
		tryToGetNewPropects();
	}

	private void loadProspectsFromDisk()
	{
		try
		{
			boolean bFileProspectsFound = false;
			// fileList() is checked first so that a missing file gives an empty list without an
			// exception. The name match ignores case.
			for (String file : context.fileList())
				if (file.equalsIgnoreCase(sFilePropect))
				{
					bFileProspectsFound = true;
					break;
				}
			if (bFileProspectsFound)
			{
				final FileInputStream fileInputStream = context.openFileInput(sFilePropect);
				final ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				// Any read or cast failure, such as a file written by an incompatible
				// ProspectList, goes to the catch and starts with an empty list.
				prospectList = (ProspectList) objectInputStream.readObject();
				fileInputStream.close();
				objectInputStream.close();
			}
			else
				prospectList = new ProspectList();
		}
		catch (final Exception e)
		{
			Log.e(TAG, "loadProspectsFromDisk()", e);
			prospectList = new ProspectList();
		}
	}

	private void save()
	{
		try
		{
			// MODE_PRIVATE overwrites the previous file.
			final FileOutputStream fileOutputStream = context.openFileOutput(sFilePropect, Context.MODE_PRIVATE);
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(prospectList);
			fileOutputStream.close();
			objectOutputStream.close();
		}
		catch (final Exception e)
		{
			Log.e(TAG, "save()", e);
		}
	}

	private void tryToGetNewPropects()
	{
		try
		{
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
			{
				// Week and year are taken from tomorrow's date
				final Calendar calendar = new GregorianCalendar();
				// On the last day of a non-leap year this is 366, and the lenient calendar below
				// rolls it to January 1 of the next year, whose YEAR then replaces intYear. On a
				// Sunday, in a locale whose weeks start on Monday, it already gives the coming
				// week.
				final int intDay = calendar.get(Calendar.DAY_OF_YEAR) + 1;
				int intYear = calendar.get(Calendar.YEAR);
				final Calendar weekCalendar = new GregorianCalendar(intYear, Calendar.JANUARY, intDay);
				final int intWeek = weekCalendar.get(Calendar.WEEK_OF_YEAR);
				// For a whole week number this prints at least two digits and no fraction: week 7
				// gives "07" and week 23 gives "23".
				final DecimalFormat df = new DecimalFormat("#00.###");
				df.setDecimalSeparatorAlwaysShown(false);
				intYear = weekCalendar.get(Calendar.YEAR);
				// Week 1 may begin in December and the last week end in January: the year is the
				// one the week belongs to.
				if (intWeek == 1 && weekCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
					intYear++;
				else if (intWeek > 50 && weekCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
					intYear--;
				// The key is the week followed by the year, for example "07" followed by the
				// four-digit year. ProspectList.getWeek() and getTitleString() read it back by
				// position.
				String sActWeekYear = df.format(intWeek) + intYear;
				// A key equal to the stored one means this week was already fetched, so nothing is
				// downloaded. lastUpdate changes only after a non-empty parse.
				if (!prospectList.getLastUpdate().equalsIgnoreCase(sActWeekYear))
				{
					/* Get a SAXParser from the SAXPArserFactory. */
					final SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					final SAXParser sp = spf.newSAXParser();

					/* Get the XMLReader of the SAXParser we created. */
					final XMLReader xr = sp.getXMLReader();
					// Do not resolve external entities of the downloaded document
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					/* Create a new ContentHandler and apply it to the XML-Reader */
					final HandlerProspects handlerProspects = new HandlerProspects();
					xr.setContentHandler(handlerProspects);

					// The index URL is the prefix, the week key, a store suffix picked by
					// isFavStoreCenter(), and then the postfix.
					String sUrlProspect = context.getString(R.string.url_prospect_prefix);
					sUrlProspect += sActWeekYear;
					if (StoreHelper.getInstance(context).isFavStoreCenter())
						sUrlProspect += "_center";
					else
						sUrlProspect += "_edeka";
					sUrlProspect += context.getString(R.string.url_prospect_postfix);
					final URL url = new URL(sUrlProspect);
					final InputStream inputStream = url.openStream();
					final InputStreamReader isr = new InputStreamReader(inputStream);
					xr.parse(new InputSource(isr));
					isr.close();
					// An empty result keeps the old list and key, so the next start tries again.
					if (handlerProspects.getProspects().size() > 0)
					{
						prospectList.setProspects(handlerProspects.getProspects());
						prospectList.setLastUpdate(sActWeekYear);
						// Prefetches the small image of the first prospect into private storage
						// before the list is saved.
						getBitmap(prospectList.getProspects().get(0), true);
						save();
					}
				}
			}
		}
		catch (final Exception e)
		{
			// Any failure in connectivity, download, parsing or storage is only logged.
			Log.e(TAG, "tryToGetNewPropects()", e);
		}
	}

	/**
	 * Runs the same download as at startup but without comparing the week key, so it fetches the
	 * current week on every call. The "00" format gives the same two digits as the startup format.
	 */
	public void getNewPropects()
	{
		try
		{
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
			{
				final Calendar calendar = new GregorianCalendar();
				final int intDay = calendar.get(Calendar.DAY_OF_YEAR) + 1;
				int intYear = calendar.get(Calendar.YEAR);
				final Calendar weekCalendar = new GregorianCalendar(intYear, Calendar.JANUARY, intDay);
				final int intWeek = weekCalendar.get(Calendar.WEEK_OF_YEAR);
				intYear = weekCalendar.get(Calendar.YEAR);
				if (intWeek == 1 && weekCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
					intYear++;
				else if (intWeek > 50 && weekCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
					intYear--;
				final String sActWeekYear = new DecimalFormat("00").format(intWeek) + intYear;

				/* Get a SAXParser from the SAXPArserFactory. */
				final SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				final SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				final XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities of the downloaded document
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				/* Create a new ContentHandler and apply it to the XML-Reader */
				final HandlerProspects handlerProspects = new HandlerProspects();
				xr.setContentHandler(handlerProspects);

				String sUrlProspect = context.getString(R.string.url_prospect_prefix);
				sUrlProspect += sActWeekYear;
				if (StoreHelper.getInstance(context).isFavStoreCenter())
					sUrlProspect += "_center";
				else
					sUrlProspect += "_edeka";
				sUrlProspect += context.getString(R.string.url_prospect_postfix);
				final URL url = new URL(sUrlProspect);
				final InputStream inputStream = url.openStream();
				final InputStreamReader isr = new InputStreamReader(inputStream);
				xr.parse(new InputSource(isr));
				isr.close();
				if (handlerProspects.getProspects().size() > 0)
				{
					prospectList.setProspects(handlerProspects.getProspects());
					prospectList.setLastUpdate(sActWeekYear);
					getBitmap(prospectList.getProspects().get(0), true);
					save();
				}
			}
		}
		catch (final Exception e)
		{
			Log.e(TAG, "getNewPropects()", e);
		}
	}

	/**
	 * Returns ProspectList's own list object, so a later download is seen only by calling again.
	 */
	public ArrayList<String> getProspects()
	{
		return prospectList.getProspects();
	}

	/**
	 * s is a prospect name from the list. When isFavStoreCenter() is true, the name is rewritten
	 * with replace() for that store, and then a size suffix is added. The file is read from
	 * private storage; if it cannot be decoded, it is downloaded under the same name and read
	 * again. Null comes back when both reads fail.
	 */
	public Bitmap getBitmap(final String s, final boolean small)
	{
		Bitmap bitmap = null;
		String sBitmap = s;
		if (StoreHelper.getInstance(context).isFavStoreCenter())
			sBitmap = sBitmap.replace("edeka", "center");
		if (small)
			sBitmap += "_android_small.jpg";
		else
			sBitmap += "_android_large.jpg";
		try
		{
			// openFileInput throws FileNotFoundException for an image that was never cached, which
			// lands in the catch with bitmap still null.
			InputStream is = context.openFileInput(sBitmap);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (final Exception e)
		{
			Log.e(TAG, "getBitmap1");
		}

		// Not cached yet: download it and read it again from the file
		if (bitmap == null)
			getBitmapFromUrl(sBitmap, small);

		try
		{
			InputStream is = context.openFileInput(sBitmap);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (final Exception e)
		{
			Log.e(TAG, "getBitmap2");
		}

		return bitmap;
	}

	private boolean getBitmapFromUrl(final String s, final boolean small)
	{
		boolean result = false;
		try
		{
			// The image is fetched from under the same prefix as the index and stored locally
			// under the same name s.
			String sUrlImage = context.getString(R.string.url_prospect_prefix) + s;
			final URL url = new URL(sUrlImage);
			InputStream inputStream = (InputStream) url.getContent();
			Bitmap bitmapFromUrl = BitmapFactory.decodeStream(inputStream);
			// One more try; content that is still no image fails below, and false comes back.
			if (bitmapFromUrl == null)
			{
				inputStream.close();
				inputStream = (InputStream) url.getContent();
				bitmapFromUrl = BitmapFactory.decodeStream(inputStream);
			}
			final FileOutputStream fileOutputStream = context.openFileOutput(s, Context.MODE_PRIVATE);
			// BitmapFactory detects the format from the bytes, so PNG data stored under a .jpg
			// name still decodes in getBitmap. PNG ignores the quality argument.
			bitmapFromUrl.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			inputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
			bitmapFromUrl.recycle();
			System.gc();
			return true;
		}
		catch (final Exception e)
		{
			Log.e(TAG, "getBitmapFromUrl() :" + s, e);
		}
		return result;
	}

	public String getTitleString()
	{
		int startDay;
		int startMonth;
		int endDay;
		int endMonth;
		int year;
		Calendar calendar = new GregorianCalendar();
		int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

		// Monday of the prospect week up to Saturday; of the current week before any download.
		// lastUpdate holds the week in its first two characters, then the year the week belongs to.
		if (prospectList.getLastUpdate().length() > 2)
		{
			final int week = new Integer(prospectList.getWeek()).intValue();
			// The year after the two-digit week is set first so that WEEK_OF_YEAR resolves in the
			// year the week belongs to, not today's calendar year.
			calendar.set(Calendar.YEAR, new Integer(prospectList.getLastUpdate().substring(2)).intValue());
			calendar.set(Calendar.WEEK_OF_YEAR, week);
		}
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting it and adding MONDAY (2)
		// moves to Monday. Thursday (5) moves back 3 days, and Sunday (1) moves forward 1 day to the
		// next Monday.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1. Day and month are not zero-padded.
		startMonth = calendar.get(Calendar.MONTH) + 1;
		// Five days after Monday is Saturday, and the year printed is Saturday's. A week from
		// Monday 29.12. to Saturday 3.1. therefore gives "29.12. - 3.1." followed by the later
		// year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 5);
		endDay = calendar.get(Calendar.DAY_OF_MONTH);
		endMonth = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);

		return startDay + "." + startMonth + ". - " + endDay + "." + endMonth + "." + year;
	}
}
