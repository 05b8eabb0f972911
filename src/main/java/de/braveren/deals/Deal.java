/*
 * Represents one deal from the weekly feed: product data, category and store IDs, two sort orders,
 * image file names, a cart flag and a download flag. No field is transient, so DealHelper's
 * serialized list stores both flags with each deal. Images are fetched from the deals URL prefix
 * plus the retina file name, scaled to screen width, saved as PNG in app-private storage under
 * that same name, and read back by getBitmap and getBitmapThumb. getBitmapThumb starts a
 * background download when its file is missing and returns null until a later call finds the file.
 */
package de.braveren.deals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import de.braveren.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class Deal implements Serializable, Comparable<Deal>
{
	private static final long serialVersionUID = 1L;
	public enum ProductUnit
	{
		ml, l, g, kg, Stk;
	}
	/**
	 * Boxed, but isSpecialOffer unboxes it, so it must not be null.
	 */
	private Boolean specialOffer;
	private String largeImageStringNormal;
	private String largeImageStringRetina;
	private int productCategoryID;
	private String productName;
	private double productPrice;
	private int productStoreID;
	private String thumbImageStringNormal;
	private String thumbImageStringRetina;
	private String productUID;
	/**
	 * Position inside a category listing, used by ComparatorDealCategory.
	 */
	private int catSortOrder;
	/**
	 * Position among special offers, used by ComparatorDealSpecial.
	 */
	private int specialSortOrder;
	private ProductUnit productUnit;
	private Boolean inShoppingCart;
	private Boolean alreadyLoading;

	/**
	 * Konstruktor für Deal-Objekte
	 * 
	 * @param specialOffer
	 * @param largeImageStringNormal
	 * @param largeImageStringRetina
	 * @param productCategoryID
	 * @param productName
	 * @param productPrice
	 * @param productStoreID
	 * @param thumbImageStringNormal
	 * @param thumbImageStringRetina
	 * @param productUID
	 * @param catSortOrder
	 * @param specialSortOrder
	 * @param productUnit
	 */
	public Deal(Boolean specialOffer, String largeImageStringNormal, String largeImageStringRetina, int productCategoryID, String productName, double productPrice, int productStoreID, String thumbImageStringNormal, String thumbImageStringRetina, String productUID, int catSortOrder, int specialSortOrder, ProductUnit productUnit)
	{
		this.specialOffer = specialOffer;
		this.largeImageStringNormal = largeImageStringNormal;
		this.largeImageStringRetina = largeImageStringRetina;
		this.productCategoryID = productCategoryID;
		this.productName = productName;
		this.productPrice = productPrice;
		this.productStoreID = productStoreID;
		this.thumbImageStringNormal = thumbImageStringNormal;
		this.thumbImageStringRetina = thumbImageStringRetina;
		this.productUID = productUID;
		this.catSortOrder = catSortOrder;
		this.specialSortOrder = specialSortOrder;
		this.productUnit = productUnit;
		// Both flags start false; only the cart flag has a setter.
		inShoppingCart = false;
		alreadyLoading = false;
	}

	public String getProductUID()
	{
		return productUID;
	}

	public ProductUnit getProductUnit()
	{
		return productUnit;
	}
	
	public int getCatSortOrder()
	{
		return catSortOrder;
	}
	
	public int getSpecialSortOrder()
	{
		return specialSortOrder;
	}
	
	public String getName()
	{
		return productName;
	}

	public int getProductStoreID()
	{
		return productStoreID;
	}

	public void setInShoppingCart(Boolean inShoppingCart)
	{
		this.inShoppingCart = inShoppingCart;
	}

	public Boolean isInShoppingCart()
	{
		return inShoppingCart;
	}

	public boolean isSpecialOffer()
	{
		return specialOffer;
	}

	public int getProductCategoryID()
	{
		return productCategoryID;
	}

	public String getProductName()
	{
		return productName;
	}

	public double getProductPrice()
	{
		return productPrice;
	}

	public String getThumbImageStringNormal()
	{
		return thumbImageStringNormal;
	}

	public String getLargeImageStringNormal()
	{
		return largeImageStringNormal;
	}
	
	/**
	 * Natural order is by category ID, not by sort order: IDs 3 and 15 give -12, so category 3
	 * comes first.
	 */
	@Override
	public int compareTo(Deal another)
	{
		return this.productCategoryID - another.productCategoryID;
	}

	/**
	 * Lädt das große Bild für ein Produkt aus dem Internet und speichert es samt Thumb-Bild im internen Speicher
	 *
	 * @param context
	 * @return boolean
	 */
	public boolean getBitmapFromUrl(Context context)
	{
		boolean gotBitmaps = false;
		// The flag is never cleared, so each Deal object attempts this download once, even if it
		// failed. Threads that ask at once find it set by the first.
		boolean bLoad;
		synchronized (this)
		{
			bLoad = !alreadyLoading;
			alreadyLoading = true;
		}
		if (bLoad)
		{
			System.gc();
			try
			{
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				// A 1080-pixel-wide screen gives a 1080x675 large image and a 216x135 thumbnail;
				// integer division truncates, so 720 gives 720x450 and 144x90.
				int widthBitmap = metrics.widthPixels;
				int heightBitmap = (int) (metrics.widthPixels * 0.625f);
				int widthBitmapThumb = widthBitmap/5;
				int heightBitmapThumb = heightBitmap/5;
	
				// Only the retina names are used here, for both the download URL and the stored
				// file names; in this class the normal names are read only by their getters.
				String sUrlImage = context.getString(R.string.url_deals_prefix) + largeImageStringRetina;
				URL url = new URL(sUrlImage);
				// If getContent returns anything but an InputStream, the cast throws and the catch
				// returns false.
				InputStream inputStream = (InputStream) url.getContent();
				// decodeStream gives null for undecodable data; the scaling call then throws, with
				// the same result.
				Bitmap bitmapOrgSize = BitmapFactory.decodeStream(inputStream);
				Bitmap bitmapScreenSize = Bitmap.createScaledBitmap(bitmapOrgSize, widthBitmap, heightBitmap, true);
				FileOutputStream fosScreenSize = context.openFileOutput(largeImageStringRetina, Context.MODE_PRIVATE);
				bitmapScreenSize.compress(Bitmap.CompressFormat.PNG, 100, fosScreenSize);
				// The thumbnail is scaled from the screen-size copy, not the original, and stored
				// under the name getBitmapThumb reads.
				Bitmap bitmapThumbSize = Bitmap.createScaledBitmap(bitmapScreenSize, widthBitmapThumb, heightBitmapThumb, true);
				FileOutputStream fosThumbSize = context.openFileOutput(thumbImageStringRetina, Context.MODE_PRIVATE);
				bitmapThumbSize.compress(Bitmap.CompressFormat.PNG, 100, fosThumbSize);
				inputStream.close();
				fosScreenSize.flush();
				fosScreenSize.close();
				fosThumbSize.flush();
				fosThumbSize.close();	
				bitmapOrgSize.recycle();
				bitmapScreenSize.recycle();
				bitmapThumbSize.recycle();
				System.gc();		
				// Set only after both files are flushed and closed, so true means both are
				// complete.
				gotBitmaps = true;
			} 
			catch (Exception e)
			{
				Log.e("Deal", "getBitmapFromUrl()", e);
			}
		}
		return gotBitmaps;	
	}

	/**
	 * Ermittelt das Thumb-Bild für ein Produkt aus dem Internet und speichert das Bitmap im internen Speicher
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean getBitmapThumbFromUrl(Context context)
	{
		System.gc();
		boolean gotBitmapThumb = false;
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int widthBitmap = metrics.widthPixels;
			int heightBitmap = (int) (metrics.widthPixels * 0.625f);
			int widthBitmapThumb = widthBitmap/5;
			int heightBitmapThumb = heightBitmap/5;
			
			// Fetches the thumbnail name instead of the large one and writes only the thumbnail
			// file; with no alreadyLoading check, each call downloads again.
			String sUrlImage = context.getString(R.string.url_deals_prefix) + thumbImageStringRetina;
			URL url = new URL(sUrlImage);
			InputStream inputStream = (InputStream) url.getContent();
			Bitmap bitmapOrgSize = BitmapFactory.decodeStream(inputStream);
			Bitmap bitmapScreenSize = Bitmap.createScaledBitmap(bitmapOrgSize, widthBitmap, heightBitmap, true);
			Bitmap bitmapThumbSize = Bitmap.createScaledBitmap(bitmapScreenSize, widthBitmapThumb, heightBitmapThumb, true);
			FileOutputStream fosThumbSize = context.openFileOutput(thumbImageStringRetina, Context.MODE_PRIVATE);
			bitmapThumbSize.compress(Bitmap.CompressFormat.PNG, 100, fosThumbSize);
			inputStream.close();
			fosThumbSize.close();
			bitmapOrgSize.recycle();
			bitmapThumbSize.recycle();
			System.gc();
			gotBitmapThumb = true;
		} 
		catch (Exception e)
		{
			Log.e("Deal", "getBitmapThumbFromUrl()", e);
		}
		return gotBitmapThumb;	
	}

	/**
	 * Ermittelt ein vorhandenes Bild in der sonst üblichen Größe für DetailsScreen
	 * 
	 * @param context
	 * @return bitmap
	 */
	public Bitmap getBitmap(Context context)
	{
		Bitmap bitmap = null;
		try
		{
			// Returns null if the file is not downloaded yet or cannot be read; the error is not
			// logged and no download starts.
			FileInputStream fis = context.openFileInput(largeImageStringRetina);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} 
		catch (Exception e)
		{
		}
		return bitmap;
	}

	/**
	 * Ermittelt ein vorhandenes Bild aus dem internen Speicher oder startet das Laden aus dem Internet
	 * 
	 * @param context
	 * @return bitmap
	 */
	public Bitmap getBitmapThumb(final Context context)
	{
		Bitmap bitmap = null;
		try
		{
			FileInputStream fis = context.openFileInput(thumbImageStringRetina);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} 
		catch (Exception e)
		{
			// A missing thumbnail file lands here and triggers getBitmapFromUrl on a new thread,
			// which writes both images; this call still returns null.
			Log.e("Deal.getBitmapThumb()", "Bild nicht auf der SD gefunden");
			// The thread is not joined; calls made before the file exists start more threads, but
			// alreadyLoading lets only the first one download.
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					getBitmapFromUrl(context);
				}
			});
			thread.start();
		}
		return bitmap;
	}
}
