/*
 * Keeps one process-wide WeeklyAd, cached as a private app file, and tries to refresh it once when
 * the instance is built. The refresh runs when a network is connected and the saved week stamp
 * differs from the current one. It fetches XML from prefix + stamp + postfix, parses it with
 * HandlerWeeklyAd, downloads the retina image and saves. getBitmap serves images from private
 * files named by their image string and downloads missing ones. The other methods read or set the
 * ad's flags.
 */
package de.braveren.weeklyad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;

import de.braveren.R;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeeklyAdHelper {
    private static final String TAG = "WeeklyAdHelper";
    
    private static WeeklyAdHelper instance;
    
    /**
     * Not synchronized. The Context from the first call is kept for the process, and later
     * arguments are ignored.
     */
    public static WeeklyAdHelper getInstance( Context context ) {
        if (instance == null) {
            instance = new WeeklyAdHelper(context);
        }
        return instance;
    }
    
    private WeeklyAdHelper( Context context ) {
        this.context = context;
        // The file name must be set before loading. Loading must come before the refresh, which
        // reads weeklyAd's stamp and writes to it on failure.
        sFileWeeklyAd = context.getString(R.string.filename_weeklyad);
        
        // 1. try to load wa from disk
        loadWeeklyAdFromDisk();
        
        // 2. try to get a new one
        tryToGetNewWeeklyAd();
    }

    private void loadWeeklyAdFromDisk() {
        boolean bFileWeeklyAdFound = false;
        
        try {
            // Checking the file list first turns a missing file into a fresh WeeklyAd without
            // opening it.
            for( String file : context.fileList() ) {
                if( file.equalsIgnoreCase( sFileWeeklyAd ) ) {
                    bFileWeeklyAdFound = true;
                    break;
                }
            }
            if( bFileWeeklyAdFound ) {
                FileInputStream fileInputStream = context.openFileInput(sFileWeeklyAd);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                weeklyAd = (WeeklyAd) objectInputStream.readObject();
                fileInputStream.close();
                objectInputStream.close();
            }
            else {
                weeklyAd = new WeeklyAd();
            }
        }
        catch (Exception e) {
            // Any read or cast failure, such as a corrupt file or an incompatible saved class,
            // also falls back to an empty WeeklyAd.
            weeklyAd = new WeeklyAd();
       }
    }
    
    private void save() {
        try {
            // MODE_PRIVATE replaces the previous file. Failures are only logged, so memory and
            // file can differ.
            FileOutputStream fileOutputStream = context.openFileOutput(sFileWeeklyAd, 
                                                                       Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(weeklyAd);
            fileOutputStream.close();
            objectOutputStream.close();      
        }
        catch (Exception e) {
            Log.e(TAG,"save()", e);
        }        
    }
    
    private void tryToGetNewWeeklyAd() {
        String sActWeekYear = "";
        
        // calculate actual week
        Calendar calendar = new GregorianCalendar();
        // Tomorrow's day of year decides the week. The calendar is lenient, so day 366 of a
        // 365-day year rolls into January and weekCalendar's YEAR follows it.
        int day_tomorrow = calendar.get(Calendar.DAY_OF_YEAR) + 1;
        int year = calendar.get(Calendar.YEAR);
        Calendar weekCalendar = new GregorianCalendar(year,Calendar.JANUARY,day_tomorrow);
        int week = weekCalendar.get(Calendar.WEEK_OF_YEAR);
        year = weekCalendar.get(Calendar.YEAR);
        // Week 1 may begin in December and the last week end in January: the year is the one the
        // week belongs to.
        if( week == 1 && weekCalendar.get(Calendar.MONTH) == Calendar.DECEMBER )
            year++;
        else if( week > 50 && weekCalendar.get(Calendar.MONTH) == Calendar.JANUARY )
            year--;
        
        // No padding: week 7 gives "7" followed by the four year digits, and week 12 gives "12"
        // followed by them.
        sActWeekYear = String.valueOf(week) + String.valueOf(year); 

        // get the weeklyad from urlsources
        try {
            // check internet status
            ConnectivityManager cm = 
                    (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Skips the download when offline or when this week's stamp is already held, so an ad
            // saved for this week is not fetched again.
            if ( cm.getActiveNetworkInfo() != null &&
                 cm.getActiveNetworkInfo().isAvailable() &&
                 cm.getActiveNetworkInfo().isConnected() &&
                 !weeklyAd.getLastUpdate().equalsIgnoreCase(sActWeekYear) ) {
                
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Needed because the handler matches on localName.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                
                XMLReader xr = sp.getXMLReader();
                // external entities are never fetched
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // An empty source lets parsing go on as if each referenced entity or DTD
                        // were empty.
                        return new InputSource(new StringReader(""));
                    }
                });
                
                HandlerWeeklyAd handlerWeeklyAd = new HandlerWeeklyAd();
                xr.setContentHandler(handlerWeeklyAd);
                
                // The same prefix is used for image URLs in getBitmapFromUrl.
                String sUrlWeeklyAd = context.getString(R.string.url_deals_prefix);
                sUrlWeeklyAd += sActWeekYear;
                sUrlWeeklyAd += context.getString(R.string.url_weeklyad_postfix);
                
                URL url = new URL( sUrlWeeklyAd );
                InputStream inputStream = url.openStream();
                InputStreamReader isr = new InputStreamReader( inputStream );
                                            
                xr.parse(new InputSource(isr));
                isr.close();
                // The handler's result is wrapped in a copy, which clears the shown and cart flags
                // for the new week.
                if( handlerWeeklyAd.getWeeklyAd() != null ) {
                    weeklyAd = new WeeklyAd( handlerWeeklyAd.getWeeklyAd() );
                    weeklyAd.setLastUpdate(sActWeekYear);
                    weeklyAd.setIsEmtpy(false);
                    // Fills the image file cache now; the returned bitmap is discarded.
                    getBitmap( weeklyAd.getWeeklyAdRetinaImageString() );
                    // Only this branch saves here. The else and catch branches change the stamp
                    // and empty flag in memory only, and a later save() from setShown would
                    // persist them.
                    save();
                } 
                else {
                    weeklyAd.setLastUpdate(sActWeekYear);
                    weeklyAd.setIsEmtpy( true );
                }
            }
        }
        catch( Exception e) {
            // Any failure, including a network or parse error, marks the ad empty for this week
            // while keeping its old strings.
            weeklyAd.setLastUpdate(sActWeekYear);
            weeklyAd.setIsEmtpy( true );
        }    
    }

    /**
     * getBitmap
     * 
     * @param name
     * @return the bitmap that is stored under the name in the disk
     * cache, downloaded first if it is not there yet.
     */
    public Bitmap getBitmap( String name )
    {
        Bitmap bitmap = null;
        
        try
        {
            // A missing file or undecodable data leaves bitmap null.
            InputStream is = context.openFileInput( name );
            bitmap = BitmapFactory.decodeStream( is );
            is.close();
        }
        catch( Exception e )
        {
        }
        // Downloads only on a cache miss. The file is then read again in every case, so the result
        // comes from disk and is null if nothing decodable is stored there.
        if( bitmap == null )
            getBitmapFromUrl( name );
        try
        {
            InputStream is = context.openFileInput( name );
            bitmap = BitmapFactory.decodeStream( is );
            is.close();
        }
        catch( Exception e )
        {
            Log.e(TAG,"getBitmap" );
        }
           
        return bitmap;
    }
    
    /**
     * getBitmapFromUrl
     * 
     * get this bitmap from Url
     * and put this on to the disk cache.
     * @param name
     * @return true if success
     */
    private boolean getBitmapFromUrl( String name )
    {
        boolean bSet = false;
        try
        {
            Bitmap bitmap = null;
            String sUrlImage = context.getString(R.string.url_deals_prefix) + name;
            Log.i(TAG, "Url " + sUrlImage );
            URL url = new URL(sUrlImage);
            // If the content object is not an InputStream, the cast throws and the catch returns
            // false.
            InputStream inputStream = (InputStream) url.getContent();
            bitmap = BitmapFactory.decodeStream( inputStream );
            
            // One more try; content that is still no image fails below, and false comes back.
            if( bitmap == null )
            {
                inputStream.close();
                inputStream = (InputStream) url.getContent();
                bitmap = BitmapFactory.decodeStream( inputStream );
            }

            FileOutputStream fileOutputStream = 
                    context.openFileOutput(name,Context.MODE_PRIVATE);
            // Re-encodes the image as PNG under the same name, so getBitmap can read it back with
            // openFileInput; PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream); 
            
            inputStream.close();        
            fileOutputStream.flush();
            fileOutputStream.close();
            // Frees the decoded pixels, because callers read the saved file rather than this
            // bitmap.
            bitmap.recycle();
            System.gc();
            bSet = true;
        }
       catch ( Exception e)
        {
           Log.e(TAG,"getBitmapFromUrl() :" + name, e);
        }
        return bSet;
    }
    
    public Bitmap getWeeklyAdBitmap() {
        return getBitmap( weeklyAd.getWeeklyAdRetinaImageString() );
    }

    public boolean isShown() {
        return weeklyAd.isShownThisWeek();
    }
    
    public void setShown() {
        // Persists at once, together with any stamp and empty flag set in memory.
        weeklyAd.setShownThisWeek(true);
        save();
    }
    
    public void setIntoShoppingCart( boolean inCart ) {
        ShoppingListHelper slh = ShoppingListHelper.getInstance(context);
        // Only adding touches the shopping list; passing false just clears the flag. Neither path
        // saves, so the flag reaches disk only through a later save().
        if( inCart ) {
            slh.addWeeklyAd( weeklyAd );
            weeklyAd.setInShoppingCart(true);
        }
        else {
            weeklyAd.setInShoppingCart(false);
        }
    }

    public boolean isInShoppingCart() {
        return weeklyAd.getInShoppingCart();
    }
    
    public boolean isEmpty() {
        return weeklyAd.isEmpty();
    }

    private WeeklyAd weeklyAd;    
    private String sFileWeeklyAd;

    private Context context;
}
