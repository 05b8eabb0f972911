/*
 * Collects usage counters in static fields and sends them as one HTTP GET query string. Callers
 * bump the counters through the small mutators, bracket active time with startTime then stopTime,
 * and call sendReport. sendReport builds the URL through getString and, once the request returns,
 * clears the counters so the next report starts from zero. All state is static, so every caller in
 * the process shares one set of counters.
 */
package de.braveren.reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.braveren.stores.StoreHelper;

import java.net.URL;
import java.util.UUID;

public class Report
{
	private static String url_prefix      = "http://reporting.example/api/reports/reporter.php?id=";
	private static String id              = "";
	private static String url_part_1      = "&app=";
	private static String app_id          = "1";
	private static String url_part_2      = "&store=";
	private static String favStoreID      = "9999";
	private static String url_part_3      = "&device=";
	private static String deviceId        = "3";
	private static String url_part_4      = "&basket=";
	private static int    newShoppingListEntries = 0;
	private static String url_part_5      = "&prospect=";
	private static String prospectClicked = "0";
	private static String url_part_6      = "&webview=";
	private static String webViewClicked  = "0";
	private static String url_part_7      = "&duration=";
	private static long   duration        = 0;
	private static long   startTime       = 0;
	
	public static void startTime()
	{
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Adds the span since the last startTime call to the running total, so several start/stop
	 * pairs add up, e.g. spans of 2000 and 3000 ms give 5000. Expects a preceding startTime call.
	 */
	public static void stopTime()
	{
		duration += System.currentTimeMillis() - startTime;
	}
	
	public static void shoppingListEntryCounterPlusOne()
	{
		newShoppingListEntries++;
	}
	
	/**
	 * These flags are the strings "0" and "1" so they go straight into the query, and repeated
	 * clicks keep "1" until a successful send.
	 */
	public static void prospectClicked()
	{
		prospectClicked = "1";
	}
	
	public static void webViewClicked()
	{
		webViewClicked = "1";
	}
	
	public static String getString( Context context )
	{
		// A random id, made once per installation, names the device; its hardware id is not sent.
		SharedPreferences sp = context.getSharedPreferences( "sharedPreferences", Context.MODE_PRIVATE );
		if( !sp.contains( "reportId" ) )
			sp.edit().putString( "reportId", UUID.randomUUID().toString() ).commit();
		id = sp.getString( "reportId", "" );
		
		// The favourite store's number replaces the stored value only when a store is set;
		// otherwise the value from an earlier call, or the initial default, stays.
		if( StoreHelper.getInstance( context ).getFavStore() != null )
		{
			favStoreID = "" + StoreHelper.getInstance( context ).getFavStore().getKdnr();
		}
		
		return url_prefix + id +
			   url_part_1 + app_id +
			   url_part_2 + favStoreID +
			   url_part_3 + deviceId +
			   url_part_4 + newShoppingListEntries +
			   url_part_5 + prospectClicked +
			   url_part_6 + webViewClicked +
			   // Milliseconds as whole seconds by truncation, e.g. 4500 becomes 4.
			   url_part_7 + duration / 1000;
	}
	
	public static void sendReport( Context context )
	{
		try
		{
			URL url = new URL( getString( context ) );
			url.openStream().close();
			// The counters are reset only when the request returns without throwing.
			newShoppingListEntries = 0;
			prospectClicked = "0";
			webViewClicked = "0";
			duration = 0;
		}
		catch( Exception e )
		{
			Log.e( "EDEKA", "sendReport()", e );
		}
	}
}
