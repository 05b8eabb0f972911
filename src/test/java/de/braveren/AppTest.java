/*
 * Base class for the app's Robolectric tests. Before each test it clears the process-wide helper
 * singletons and Report counters by reflection, serves a fresh temporary folder through FeedServer
 * on the port named in the app's URL strings, and routes plain HTTP through that server.
 * Subclasses write the week's feeds with stores, deals, weeklyAd and prospects, then call
 * startApp, which drives ActStart into ActMain. waitFor and idle pump the main looper, so work
 * posted back from background loads runs before the test asserts on it.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.FeedServer;
import de.braveren.gui.ActMain;
import de.braveren.gui.ActStart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as the launcher does, against the stand-in backend serving a folder that each test
 * writes for the current week.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
	/**
	 * TemporaryFolder gives each test an empty feed root, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Path feeds;
	protected FeedServer server;
	protected ActivityController<ActStart> start;

	/**
	 * Each listed class keeps a static field named instance; nulling it drops the object an
	 * earlier test built, and Class.forName fails the setup if a name no longer matches a class.
	 */
	@Before
	public void startBackend() throws Exception
	{
		// The helpers and the report are process-wide; each test starts from a fresh app.
		for (String c : new String[] { "deals.DealHelper", "deals.CategoryHelper", "stores.StoreHelper", "prospects.ProspectHelper",
				"weeklyad.WeeklyAdHelper", "shoppinglist.ShoppingListHelper", "settings.SettingsHelper" })
			setStatic(Class.forName("de.braveren." + c), "instance", null);
		// Report keeps its counters in static fields, so they go back to their starting values
		// too; otherwise a click in one test would show up in the next test's report string.
		setStatic(de.braveren.reporting.Report.class, "newShoppingListEntries", 0);
		setStatic(de.braveren.reporting.Report.class, "duration", 0L);
		setStatic(de.braveren.reporting.Report.class, "prospectClicked", "0");
		setStatic(de.braveren.reporting.Report.class, "webViewClicked", "0");
		feeds = tmp.getRoot().toPath();
		// The server reads from the temporary root, so files the test writes after this point,
		// before startApp, are what the app downloads.
		server = new FeedServer(feeds, port());
		server.start();
		// The proxy is set once the server is listening, so requests to other hosts end up on it
		// rather than on the network.
		useProxy();
	}

	@After
	public void stopBackend()
	{
		server.stop();
	}

	/**
	 * Writes a static field by reflection, private ones included; the receiver is null because the
	 * field is static.
	 */
	protected static void setStatic(Class<?> c, String field, Object value) throws Exception
	{
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The stand-in's port, as the url_* strings name it. */
	public static int port()
	{
		// The port comes from the stores URL prefix resource, so the server listens where the app
		// already sends its requests.
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_stores_prefix)).getPort();
	}

	/** Sends plain HTTP to other hosts, such as the report's fixed address, through the stand-in. */
	public static void useProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
	}

	/**
	 * Starts ActStart, lets its init thread finish and follows the intent that it starts into
	 * ActMain, as Android would.
	 */
	public static ActivityController<ActMain> startApp(ActivityController<ActStart> start)
	{
		// setup takes ActStart through create, start and resume; its init then runs off the main
		// thread, so the test polls until an activity has been started.
		start.setup();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// below can still take it.
		waitFor(() -> shadowOf(start.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(start.get()).getNextStartedActivity();
		// ActStart is paused before ActMain is set up and stopped afterwards, the lifecycle order
		// Android uses when one activity covers another.
		start.pause();
		ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class, intent).setup();
		start.stop();
		return main;
	}

	protected ActivityController<ActMain> startApp()
	{
		// The controller is kept in a field, so a test can still reach ActStart after the app is
		// up.
		start = Robolectric.buildActivity(ActStart.class);
		return startApp(start);
	}

	/** Builds the activity that the given one started last. */
	protected static <T extends Activity> T follow(Activity from, Class<T> to)
	{
		// getNextStartedActivity takes the intent off the queue; if nothing was started it is null
		// and the next line fails with a NullPointerException, and the assert fails the test if
		// another screen was opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	/** Runs what is queued on the main looper. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition)
	{
		// The 30-second deadline turns a hang into a failure; the condition is checked after each
		// idle, so results posted back to the main thread count, and the 20 ms sleep gives
		// background threads time to work.
		long deadline = System.currentTimeMillis() + 30000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt is rethrown unchecked, so waitFor needs no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	/** The key the helpers build: the week of tomorrow, then the year it belongs to. */
	protected static String week(boolean twoDigits)
	{
		// Tomorrow's date is taken, under the default locale's week rules, and getWeekYear keeps
		// days of a week that crosses the turn of the year in that week's year.
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_YEAR, 1);
		int w = c.get(Calendar.WEEK_OF_YEAR);
		// Padding applies only below week 10: week 7 gives "07" followed by the week year with
		// twoDigits, or "7" and the year without; week 12 looks the same either way.
		return (twoDigits && w < 10 ? "0" : "") + w + c.getWeekYear();
	}

	protected void file(String path, String text) throws Exception
	{
		// UTF-8 is the default; only the stores feed passes ISO-8859-1.
		file(path, text, "UTF-8");
	}

	protected void file(String path, String text, String charset) throws Exception
	{
		Path p = feeds.resolve(path);
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(charset));
	}

	/** A plain image of one colour. */
	protected void image(String path, int rgb) throws Exception
	{
		// Every test image is 80 by 50 pixels of a single colour, so any pixel of a decoded image
		// shows which file it came from.
		BufferedImage img = new BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++)
			for (int y = 0; y < 50; y++)
				img.setRGB(x, y, rgb);
		File f = feeds.resolve(path).toFile();
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}

	protected static String store(int kdnr, boolean center, boolean individual, String name, String zip, String city, String street,
			String lat, String lon) throws Exception
	{
		// All values are strings, flags included as "1" or "0", and active is always "1"; the kdnr
		// also goes into the phone number and both URLs, so each store's values differ.
		return new JSONObject().put("kdnr", "" + kdnr).put("center", center ? "1" : "0").put("active", "1")
				.put("individual", individual ? "1" : "0").put("timestamp", "20260101").put("name", name).put("street", street)
				.put("zip", zip).put("city", city).put("opening", "Mo-Fr 8-20 Uhr, Sa 8-18 Uhr").put("email", "markt@example.org")
				.put("tel", "040 " + kdnr).put("fax", "").put("logoUrl", "").put("web", "")
				.put("marketUrl", "http://markt" + kdnr + ".example/").put("prospectURL", "http://markt" + kdnr + ".example/prospekt")
				.put("longitude", lon).put("latitude", lat).toString();
	}

	/** Makes the store the favourite, as an earlier run did. */
	protected static void favourite(int kdnr)
	{
		// Writes favStoreKdnr into the preferences file named sharedPreferences in mode 0,
		// private; commit writes synchronously, so the value is stored before the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", 0).edit().putInt("favStoreKdnr", kdnr).commit();
	}

	protected void stores(String... stores) throws Exception
	{
		// The stores feed is written in ISO-8859-1, so umlauts in store names arrive in that
		// encoding.
		file("stores.json", "{\"result\":[" + String.join(",", stores) + "]}", "ISO-8859-1");
	}

	protected static String deal(String uid, String name, int category, int storeId, boolean special, int specialSort, int catSort)
	{
		// Builds one plist dict: the boolean becomes an empty true or false element, every deal
		// gets the price 1.99, and both image names derive from the uid.
		return "<dict><key>productUID</key><string>" + uid + "</string><key>productName</key><string>" + name
				+ "</string><key>productCategoryID</key><integer>" + category + "</integer><key>productStoreID</key><integer>" + storeId
				+ "</integer><key>isSpecialOffer</key><" + special + "/><key>specialSortOrder</key><integer>" + specialSort
				+ "</integer><key>catSortOrder</key><integer>" + catSort + "</integer><key>productPrice</key><real>1.99</real>"
				+ "<key>largeImageStringRetina</key><string>" + uid + ".png</string><key>thumbImageStringRetina</key><string>" + uid
				+ "_thumb.png</string></dict>";
	}

	/** The deals feed, and an image for each deal. */
	protected void deals(String... deals) throws Exception
	{
		// The deals feed is named with week(false), without padding.
		file("deals/" + week(false) + ".plist", "<plist><array>" + String.join("", deals) + "</array></plist>");
		for (String d : deals)
		{
			// The uid is read as the first string element of the dict, which deal always writes
			// first; for deal("o", ...) it is "o", and the image goes to deals/o.png.
			String uid = d.substring(d.indexOf("<string>") + 8, d.indexOf("</string>"));
			image("deals/" + uid + ".png", colour(uid));
		}
	}

	/** The colour of a deal's image. */
	protected static int colour(String uid)
	{
		// Masking to the low 24 bits makes the hash a plain RGB value; tests apply the same mask
		// to the pixels they read.
		return uid.hashCode() & 0xFFFFFF;
	}

	protected void weeklyAd() throws Exception
	{
		// Only the retina image named in the plist is written as a file.
		file("deals/" + week(false) + "_weeklyad.plist", "<plist><dict><key>WeeklyAdNormalImageString</key><string>wa.png</string>"
				+ "<key>WeeklyAdRetinaImageString</key><string>wa@2x.png</string><key>EDEKAWeeklyAdName</key><string>Wochenknaller</string></dict></plist>");
		image("deals/wa@2x.png", 0xFFB300);
	}

	protected void prospects(String type, String... names) throws Exception
	{
		StringBuilder plist = new StringBuilder("<plist><array>");
		for (String n : names)
		{
			plist.append("<dict><key>imageName</key><string>").append(n).append("</string></dict>");
			// The file name replaces "edeka" in the page name with the type, while the plist keeps
			// the name as given; type "edeka" and "prospekt_edeka_1" give
			// prospects/prospekt_edeka_1_android_small.jpg.
			image("prospects/" + n.replace("edeka", type) + "_android_small.jpg", 0x1E88E5);
		}
		// Prospect feeds are named with week(true), the padded form, then an underscore and the
		// type.
		file("prospects/" + week(true) + "_" + type + ".plist", plist.append("</array></plist>").toString());
	}
}
