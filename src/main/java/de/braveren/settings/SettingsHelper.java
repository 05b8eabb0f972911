/*
 * Keeps two one-way "info read" flags in the app's shared preferences file, cached in a
 * process-wide singleton. The constructor reads both flags once, and each setter sets the cached
 * value and commits it. Nothing sets a flag back to false. The first Context passed to getInstance
 * is the one whose preferences are used.
 */
package de.braveren.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper
{
	private boolean favStoreInfoRead;
	private boolean webViewInfoRead;

	private static SettingsHelper instance = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor spe;
	
	public static SettingsHelper getInstance( Context context )
	{
		if( instance == null )
		{
			instance = new SettingsHelper( context );
		}
		return instance;
	}
	
	private SettingsHelper( Context context )
	{	
		sp  = context.getSharedPreferences( "sharedPreferences", Context.MODE_PRIVATE );
		spe = sp.edit();
		
		this.favStoreInfoRead = sp.getBoolean( "favStoreInfoRead", false );
		this.webViewInfoRead  = sp.getBoolean( "webViewInfoRead", false );
	}
	
	public void setFavStoreInfoRead()
	{
		this.favStoreInfoRead = true;
		spe.putBoolean( "favStoreInfoRead", true );
		spe.commit();
	}
	
	public boolean isFavStoreInfoRead()
	{
		return this.favStoreInfoRead;	
	}
	
	public void setWebViewInfoRead()
	{
		this.webViewInfoRead  = true;
		spe.putBoolean( "webViewInfoRead", true );
		spe.commit();
	}
	
	public boolean isWebViewInfoRead()
	{
		return this.webViewInfoRead;	
	}
}
