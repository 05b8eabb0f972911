/*
 * Represents one shopping-list row of four kinds: a deal, free text, a camera photo or the weekly
 * ad, chosen by which constructor is called and recorded in type. Photo and weekly entries write a
 * full-size and a thumbnail PNG to app-private storage through saveBitmap and read them back from
 * the stored paths. compareTo gives the order used when the list is sorted: weekly first, then
 * deals by category, text by name, photos last. Entries are serialized with the list, so the
 * stored paths outlive the process and point at files written earlier.
 */
package de.braveren.shoppinglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import de.braveren.deals.Deal;
import de.braveren.weeklyad.WeeklyAd;
import de.braveren.weeklyad.WeeklyAdHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class ShoppingListEntries implements Serializable, Comparable <ShoppingListEntries>
{
	public enum typ { deal, text, photo, weekly };
	
	private Deal.ProductUnit productUnit;
	private typ     type;
	private String  name;
	private String  drawablePath;
	private String  drawablePathThumb;
	private Boolean checked;
	private int     productCount;
	private Deal    deal;
	private WeeklyAd weeklyAd;
	private static final long serialVersionUID = 1L;
	
	/* 
	 Ein Deal ist der Ursprung
	*/
	public ShoppingListEntries(Deal deal)
	{
		this.deal 		   = deal;
		this.type          = typ.deal;
		this.name          = deal.getName();
		// Deal entries keep no image file of their own; the helper takes a deal's picture from the
		// Deal itself.
		this.drawablePath  = "";
		this.checked       = false;
		this.productCount  = 0;
	}
	
	/*
	 * Eigene Texteingabe auf der Einkaufsliste
	 */
	public ShoppingListEntries(String name)
	{
		this.type          = typ.text;		
		this.name          = name;
		this.drawablePath  = "";
		this.checked       = false;
		this.productCount  = 0;
	}
	
	/*
	 * Fotos von der Kamera
	 */
	public ShoppingListEntries(Bitmap curBitmap, String drawablePath, Context context)
    {
		this.type          = typ.photo;		
		this.name          = "";
		this.drawablePath  = drawablePath;
		this.checked       = false;
		this.productCount  = 0;
		// On success saveBitmap adds ".png" to drawablePath; if it throws before reaching that
		// step, the path without the suffix stays.
		saveBitmap(curBitmap, drawablePath, context);
    }
	
	/*
	 * Wochenangebot
	 */
	public ShoppingListEntries( WeeklyAd weeklyAd, Context context )
	{
		this.weeklyAd 	   = weeklyAd;
		this.type          = typ.weekly;
		this.name          = weeklyAd.getName();
		// The ad name doubles as the base file name, so two weekly entries with the same name
		// write to the same files.
		this.drawablePath  = weeklyAd.getName();
		this.checked       = false;
		this.productCount  = 0;
		saveBitmap( WeeklyAdHelper.getInstance( context ).getWeeklyAdBitmap(), weeklyAd.getName(), context );
	}
	
	public WeeklyAd getWeeklyAd()
	{
		return this.weeklyAd;
	}
	 
    /**
     * Scales the image to fit the screen's longer side, writes it and a one-fifth thumbnail as
     * PNG, sets both path fields, and returns false if any step throws. The working bitmaps are
     * recycled at the end; when no rotation happens, bitmap is the caller's curBitmap, so the
     * caller must not use it afterwards.
     */
    private boolean saveBitmap( Bitmap curBitmap, String drawablePath, Context context )
    {
    	boolean status = true;
        System.gc();
        Bitmap bitmap = curBitmap;
        
        try
    	{
        	
        	DisplayMetrics metrics = new DisplayMetrics();
        	WindowManager windowManager   = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
            windowManager.getDefaultDisplay().getMetrics( metrics );
            // Target height is the longer screen side and width is 0.625 of it, e.g. an 800x1280
            // screen in either orientation gives 1280 high by 800 wide.
            int maxHeight = metrics.heightPixels;
        	int maxWidth  = (int)(metrics.heightPixels * 0.625f);
        	if( metrics.heightPixels < metrics.widthPixels )
        	{
        		maxHeight = metrics.widthPixels;
        		maxWidth  = (int)(metrics.widthPixels * 0.625f);
        	}
        	
        	/*
        	 * Drehung im Quer Modus, sonst quatsch auf dem Bild
        	 */
        	if( bitmap.getWidth() > bitmap.getHeight() )
            {
            	Matrix matrix = new Matrix();
            	matrix.postRotate( 90 );
            	bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false );
            }
            

        	// Thumbnails are one fifth of the full size in each direction, e.g. 800x1280 gives
        	// 160x256.
        	int thumbWidth  = maxWidth  / 5;
        	int thumbHeight = maxHeight / 5;
        	
        	this.drawablePath = drawablePath + ".png";
        	// Example: base "img1" gives the files "img1.png" and "img1.pngthumb.png".
        	this.drawablePathThumb = this.drawablePath + "thumb.png";
        	
            // Scaling ignores the source aspect ratio and stretches the image to exactly maxWidth
            // by maxHeight.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap( bitmap, maxWidth, maxHeight, true ); 
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream outputStream = context.openFileOutput( this.drawablePath, Context.MODE_PRIVATE );
    		scaledBitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream );

            Bitmap thumbBitmap = Bitmap.createScaledBitmap( scaledBitmap, thumbWidth, thumbHeight, true ); 
            FileOutputStream thumbOutputStream = context.openFileOutput( this.drawablePathThumb, Context.MODE_PRIVATE );
            thumbBitmap.compress( Bitmap.CompressFormat.PNG, 100, thumbOutputStream );

            outputStream.flush();
         	outputStream.close();
         	thumbOutputStream.flush();
         	thumbOutputStream.close();
            bitmap.recycle();
            scaledBitmap.recycle();
            thumbBitmap.recycle();
    		System.gc();
    	} 
    	catch( Exception e )
    	{ 
    		Log.e( "ShoppingListEntries", "saveBitmap()", e );
    		status = false;
    	}    	
    	return status;
    }
	
	public String getName()
	{
		return name;
	}
	
	public typ getType()
	{
		return type;	
	}
	
	public Deal getDeal()
	{
		return this.deal;
	}
	
	public int getProductCount()
	{
		return productCount;
	}
	
	public void setProductCount( int productCount )
	{
		this.productCount = productCount;
	}
	
	public String getDrawablePath()
	{
		return drawablePath;	
	}
	
	public Boolean isChecked()
	{
		return checked;	
	}
	
	/**
	 * Flips the current state on each call rather than setting it.
	 */
	public void setChecked()
	{
		checked = !checked;	
	}
	
	@Override
	public String toString()
	{
		return name;
	}

	public int compareTo( ShoppingListEntries p ) 
	{
		// deals first, then texts, photos last
		int status = 0;
		
		// A photo compares as greater than any other type and equal to another photo. The weekly
		// entry, added at the top, stays before all others.
		if( type == typ.photo )
		{
			status = ( p.type == typ.photo ) ? 0 : 1;
		}
		else if( type == typ.weekly )
		{
			status = ( p.type == typ.weekly ) ? 0 : -1;
		}
		else if( p.type == typ.weekly )
		{
			status = 1;
		}
		else if( type == typ.text )
		{
			if( p.type == typ.text )
			{
				// Text entries sort by String.compareTo, which is case-sensitive, e.g. "Zucker"
				// sorts before "apfel".
				status = this.name.compareTo( p.name );
			}
			else if( p.type == typ.photo )
			{
				status = -1;
			}
			else if( p.type == typ.deal )
			{
				status = 1;
			}
		}
		else if( type == typ.deal )
		{
			if( p.type == typ.text )
			{
				status = -1;
			}
			else if( p.type == typ.photo)
			{
				status = -1;
			}
			else if( p.type == typ.deal )
			{
				// Deals sort by category ID through subtraction, e.g. 3 against 7 gives -4, so the
				// lower ID comes first.
				status = this.deal.getProductCategoryID() - p.deal.getProductCategoryID();
			}
		}		
		return status;
	}

	
	/**
	 * Reads the full image from drawablePath and returns null when the file cannot be opened or
	 * decoded.
	 */
	public Bitmap getBitmap( Context context )
    {
		Bitmap retBitmap = null;
		try
		{
			FileInputStream in = context.openFileInput( drawablePath );
			retBitmap = BitmapFactory.decodeStream( in );
			in.close();
		}
		catch( Exception e )
		{
			Log.e( "ShoppingListEntries", "Bild nicht auf der HD gefunden" );
		}

		return retBitmap;
    }

	/**
	 * Works like getBitmap but reads the thumbnail path, which only saveBitmap sets, so entries
	 * without a saved image return null.
	 */
	public Bitmap getBitmapThumb( Context context )
    {
		Bitmap retBitmap = null;
		try
		{
			FileInputStream in = context.openFileInput( drawablePathThumb );
			retBitmap = BitmapFactory.decodeStream( in );
			in.close();
		}
		catch( Exception e )
		{
			Log.e( "ShoppingListEntries", "Bild Thumb nicht auf der HD gefunden" );
		}

		return retBitmap;
    }

	public void setProductUnit( Deal.ProductUnit productUnit )
	{
		this.productUnit = productUnit;
		
	}
	
	public Deal.ProductUnit getProductUnit()
	{
		return this.productUnit;
	}
}
