/*
 * Owns the single in-memory shopping list for the process. The constructor loads it from a
 * serialized file in app-private storage; callers then add, read and remove entries, and save
 * writes the whole list back. Nothing is written until save is called. Adding an entry bumps the
 * Report counter, and removing or clearing also resets the in-cart flags kept by the deal and
 * weekly-ad helpers, so both sides stay in step. Positions passed to the index-based methods refer
 * to the order last produced by getShoppingList, which sorts in place.
 */
package de.braveren.shoppinglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import de.braveren.R;
import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.reporting.Report;
import de.braveren.weeklyad.WeeklyAd;
import de.braveren.weeklyad.WeeklyAdHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ShoppingListHelper
{
	private ShoppingList shoppingList;
	private String       sFileShoppinglist;
	private static ShoppingListHelper instance = null;
	private Context      context;
	
	public static ShoppingListHelper getInstance( Context context )
	{
		if( instance == null )
		{
			instance = new ShoppingListHelper( context );
		}
		return instance;
	}
	
	private ShoppingListHelper( Context context )
	{
		// The first Context passed to getInstance is kept for all later file and helper calls.
		this.context = context;
		this.sFileShoppinglist = context.getString( R.string.filename_shoppinglist );
		load();
	}
	
	/*
	 * Einkaufsliste wird geladen.
	 */
	private void load()
	{
		try
		{
			boolean bFileShoppinglistFound = false;
			
			// Checking for the file first lets a fresh install start with an empty list without
			// going through the exception path.
			String[] files = context.fileList();
			for( String file : files )
			{
				if( file.equalsIgnoreCase( sFileShoppinglist ) )
				{
					bFileShoppinglistFound = true;
					break;
				}
				
			}
			
			if( bFileShoppinglistFound )
			{
				FileInputStream fileInputStream = context.openFileInput( sFileShoppinglist );
				ObjectInputStream objectInputStream = new ObjectInputStream( fileInputStream );
				shoppingList = ( ShoppingList ) objectInputStream.readObject();
				fileInputStream.close();
				objectInputStream.close();
			}
			else
			{
				shoppingList = new ShoppingList();
			}
		}
		catch( Exception e )
		{
			Log.e( getClass().getName(), "loadShoppinglistFromDisk()", e );
			// Any read or cast failure, including a file written by an incompatible class version,
			// discards the stored list and starts empty.
			shoppingList = new ShoppingList();
		}
	}
	
	/*
	 * Einkaufsliste wird gespeichert.
	 */
	public void save()
	{
		try
		{
			// MODE_PRIVATE overwrites the previous file, so each save stores the full list; if
			// saving fails, only a log entry is left.
			FileOutputStream fileOutputStream = context.openFileOutput( sFileShoppinglist , Context.MODE_PRIVATE );
			ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream );
			objectOutputStream.writeObject( shoppingList );
			fileOutputStream.close();
			objectOutputStream.close();
		}
		catch( Exception e )
		{
			Log.e( getClass().getName(), "save()", e );
		}	    
	}
	
	public String getShoppingListSize()
	{
		return shoppingList.size();
	}
	
	
	public ArrayList<ShoppingListEntries> getShoppingList()
	{
		// The stored list is sorted in place, so every index-based call afterwards sees this
		// order, with the weekly entry at index 0.
		Collections.sort( shoppingList.getShoppingList() );
		return shoppingList.getShoppingList();
	}
	
	public ShoppingListEntries getShoppinglistEntryById( int shoppingListID )
	{
		return shoppingList.getShoppingList().get( shoppingListID );
	}
	
	public Bitmap getShoppinglistEntryLargeImageById( int shoppingListID )
	{
		Bitmap image;
		ShoppingListEntries shoppingListEntry = shoppingList.getShoppingList().get( shoppingListID );
		
		if( shoppingListEntry.getType() == ShoppingListEntries.typ.deal )
		{
			image = shoppingListEntry.getDeal().getBitmap( context );
		}
		else if( shoppingListEntry.getType() == ShoppingListEntries.typ.photo )
		{
			image = shoppingListEntry.getBitmap( context );
		}
		else 
		{
			image = null;
		}
		
		return image;
	}
	
	public void addDeal( Deal dealActual )
	{
		// Marking the deal as in the cart gives removeShoppingListItem and clearShoppingList a
		// flag to undo.
		dealActual.setInShoppingCart( true );
		shoppingList.getShoppingList().add( new ShoppingListEntries( dealActual ) );
		Report.shoppingListEntryCounterPlusOne();
	}
	
	public void addText( String shoppingListEntry )
	{
		shoppingList.getShoppingList().add( new ShoppingListEntries( shoppingListEntry ) );
		Report.shoppingListEntryCounterPlusOne();
	}
	
	public void addPhoto( Bitmap curBitmap, String drawablePath )
	{
		shoppingList.getShoppingList().add( new ShoppingListEntries( curBitmap, drawablePath, context ) );
		Report.shoppingListEntryCounterPlusOne();
	}
	
	public void addWeeklyAd( WeeklyAd weeklyAd )
	{
		// The entry goes in at index 0, which is where removeWeeklyAd looks for it.
		shoppingList.getShoppingList().add( 0, new ShoppingListEntries( weeklyAd, context ) );
		Report.shoppingListEntryCounterPlusOne();
	}
	
	public void removeWeeklyAd( WeeklyAd weeklyAd )
	{
		// Removes whatever entry is at index 0 without looking at the argument, so this relies on
		// the weekly entry being first.
		shoppingList.getShoppingList().remove( 0 );
	}
	
	public void clearShoppingList()
	{
		shoppingList.getShoppingList().clear();
		WeeklyAdHelper weeklyAdHelper = WeeklyAdHelper.getInstance( context );
		weeklyAdHelper.setIntoShoppingCart( false );
		DealHelper dealHelper = DealHelper.getInstance( context );
		dealHelper.clearShoppingList();
	}
	
	public void removeShoppingListItem( int position )
	{
		if( shoppingList.getShoppingList().get( position ).getType() == ShoppingListEntries.typ.weekly )
		{
			WeeklyAdHelper weeklyAdHelper = WeeklyAdHelper.getInstance( context );
			weeklyAdHelper.setIntoShoppingCart( false );
		}
		else if( shoppingList.getShoppingList().get( position ).getType() == ShoppingListEntries.typ.deal )
		{
			DealHelper dealHelper = DealHelper.getInstance( context );
			
			// The deal is found by a case-insensitive name match, and only the first match gets
			// its in-cart flag cleared.
			for( Deal deal : dealHelper.getDeals() )
			{
				if( shoppingList.getShoppingList().get( position ).getDeal().getName().equalsIgnoreCase( deal.getName() ) )
				{
					deal.setInShoppingCart( false );
					break;
				}
			}
		}
		// Removal comes last because the branches above read the entry at this position.
		shoppingList.getShoppingList().remove( position );
	}
}
