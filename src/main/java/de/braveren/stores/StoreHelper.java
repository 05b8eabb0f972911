/*
 * Keeps the app's store list as one shared instance. Construction reads the list serialized in a
 * private file, then synchronously downloads changes since the last recorded update, merges them
 * by kdnr and writes the list back. The favourite is tracked by its kdnr in shared preferences,
 * written through StoreList.setFavStore and looked up again in the current list by getFavStore.
 * getStores hands out the live list, and updateDistance writes distances into those same Store
 * objects, which the distance adapter then sorts by.
 */
package de.braveren.stores;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import de.braveren.R;
import de.braveren.deals.CategoryHelper;
import de.braveren.deals.DealHelper;
import de.braveren.prospects.ProspectHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHelper {

	private static StoreHelper instance;
	private Context context;
	private StoreList storeList;
	
	private String sFileStores;

	/**
	 * The first caller's context is kept for the instance's lifetime.
	 */
	public static StoreHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StoreHelper(context);
		}
		return instance;
	}

	private StoreHelper(Context context) {
		this.context = context;
		sFileStores = context.getString(R.string.filename_stores);
		// Loading must come first, because the update request is built from the loaded list's
		// lastUpdate and merges into that list.
		loadStoresFromDisk();
		updateStoresViaInternet();
	}
	
	private void loadStoresFromDisk() {
		boolean bFileStoresFound = false;
		try {
			for (String file: context.fileList())
				if(file.equalsIgnoreCase(sFileStores)) {
					bFileStoresFound = true;
					break;
				}

			if (bFileStoresFound) {
				FileInputStream fileInputStream = context.openFileInput(sFileStores);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				storeList = (StoreList) objectInputStream.readObject();

				fileInputStream.close();
				objectInputStream.close();
			} else {
				storeList = new StoreList();

			}
		} catch (Exception e) {
			// Any failure, such as a file that no longer deserializes, falls back to an empty
			// list, so storeList is never left null.
			Log.e(getClass().getName(), "loadStoresFromDisk()", e);
			storeList = new StoreList();
		}
	}

	private void save() {
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(sFileStores, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(storeList);

			fileOutputStream.close();
			objectOutputStream.close();
		} catch (Exception e) {
			Log.e(getClass().getName(), "save()", e);
		}
	}

	private void updateStoresViaInternet() {
		try {
			String sLastUpdate = storeList.getLastUpdate();
			String sUrl = context.getString(R.string.url_stores_prefix) + sLastUpdate;
			URL url = new URL(sUrl);
			InputStream is = url.openStream();
			// The body is decoded as ISO-8859-1, and its lines are joined without separators
			// before JSON parsing.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, Charset.forName("ISO-8859-1")));
			StringBuilder stringBuilder = new StringBuilder();
			String sLine = null;
			while ((sLine=bufferedReader.readLine()) != null)
				stringBuilder.append(sLine);
			String result = stringBuilder.toString();
			is.close();
			
			JSONObject jsonObject = new JSONObject(result);
			// The response must be an object whose "result" array holds one entry per new or
			// changed store; a missing array throws and skips the date update.
			JSONArray jsonArray = jsonObject.getJSONArray("result");

			for (int i=0; i<jsonArray.length(); ++i) {
				JSONObject jsonObjectActual = jsonArray.getJSONObject(i);
				appendJSONObjectToStoreList(jsonObjectActual);
			}

			// date[0] = day, date[1] = month, date[2] = year
			Calendar c = new GregorianCalendar();
			int[] date = new int[3];
			date[0] = c.get(Calendar.DATE);
			date[1] = c.get(Calendar.MONTH)+1;//-> month
			date[2] = c.get(Calendar.YEAR);
			
			DecimalFormat df = new DecimalFormat("00");
			// Builds year, month and day as one digit string, with month and day padded to two
			// digits, e.g. month 3 and day 5 end in "0305".
			sLastUpdate=""+date[2]+df.format(date[1])+df.format(date[0]);
			
			// Reached only when fetching and parsing succeed. On failure, lastUpdate and the file
			// stay unchanged, so the next start requests the same range again, though entries
			// merged before the failure stay in memory.
			storeList.setLastUpdate(sLastUpdate);
			save();
		} catch (Exception e) {
			Log.e("StoreHelper", "updateStoresViaInternet()", e);
		}
	}

	/**
	 * A missing key throws JSONException, which is logged and skips only this entry. A bad number
	 * inside Store throws past this catch and ends the whole update loop. The keys "web" and
	 * "prospectURL" fill webUrl and productUrl.
	 */
	private void appendJSONObjectToStoreList(JSONObject jsonObjectActual) {
		try {
			String kdnr = jsonObjectActual.getString("kdnr");
			String center = jsonObjectActual.getString("center");
			String active= jsonObjectActual.getString("active");
			String individual= jsonObjectActual.getString("individual");
			String timestamp= jsonObjectActual.getString("timestamp");
			String name= jsonObjectActual.getString("name");
			String street= jsonObjectActual.getString("street");
			String zip= jsonObjectActual.getString("zip");
			String city= jsonObjectActual.getString("city");
			String opening= jsonObjectActual.getString("opening");
			String email= jsonObjectActual.getString("email");
			String tel= jsonObjectActual.getString("tel");
			String fax= jsonObjectActual.getString("fax");
			String logoUrl= jsonObjectActual.getString("logoUrl");
			String webUrl= jsonObjectActual.getString("web");
			String marketUrl= jsonObjectActual.getString("marketUrl");
			String productUrl= jsonObjectActual.getString("prospectURL");
			String longitude= jsonObjectActual.getString("longitude");
			String latitude= jsonObjectActual.getString("latitude");

			Store currentStore = new Store(kdnr, center, active, individual, timestamp, name, street, zip, city, opening, tel, fax, email, logoUrl, webUrl, marketUrl, productUrl, longitude, latitude);

			storeList.addOrUpdate(currentStore);
		} catch (JSONException je) {
			Log.e("StoreHelper", "updateStoresViaInternet()", je);
		}
	}
	
	
	public ArrayList<Store> getStores() {
		return storeList.getStores();
	}
	
	/**
	 * Scans the whole list and returns the last store with that kdnr, or null when none matches.
	 */
	public Store getStoreByKdnr(int kdnr){
		Store store = null;
		for(Store s : storeList.getStores()){
			if(s.getKdnr() == kdnr){
				 store = s; 
			}
		}
		return store;
	}

	public void setFavStore(Store store) {
		if(store != null)
		{
			boolean bReload = false;
			// Must run before storeList.setFavStore rewrites the stored kdnr. A reload is needed
			// when the new store's center flag differs from the current favourite's, with no
			// favourite counting as false, e.g. moving from a non-center favourite to a center
			// store.
			if(!isFavStoreCenter() == store.isCenter())
				bReload=true;
			storeList.setFavStore(store, context);
			if(bReload)
				ProspectHelper.getInstance(context).getNewPropects();
			save();
			DealHelper.getInstance(context).updateDealsForStore();
			CategoryHelper.getInstance(context).updateCategoryIDs();
		}
			
	}
	
	public Store getFavStore()
	{
		SharedPreferences sp = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		int favStoreKdnr = sp.getInt("favStoreKdnr", 0);
		// 0 is the default for a missing preference, so having no favourite gives null; a kdnr no
		// longer in the list also gives null.
		if(favStoreKdnr==0)
			return null;
		return getStoreByKdnr(favStoreKdnr);
	}

	public boolean isFavStoreCenter(){
		return (getFavStore() != null) ?getFavStore().isCenter():false;
	}
	
	public void updateDistance(Location location) {
		if (location != null){
			for(Store store : storeList.getStores()){
				Location loc = new Location("");
				// Converts millionths of a degree back to degrees, e.g. 53500000 becomes 53.5.
				loc.setLatitude(((double)store.getPoint().getLatitudeE6())/1000000);
				loc.setLongitude(((double)store.getPoint().getLongitudeE6())/1000000);
				// distanceTo gives metres, so dividing by 1000 stores kilometres.
				store.setDistance(loc.distanceTo(location)/1000);
			}
		}
	}

	public ArrayList<Store> getStoresByZip(String sZip) {
		ArrayList<Store> storesByZip = new ArrayList<Store>();
		for(Store store : storeList.getStores())
			if(store.getZip().startsWith(sZip))
				storesByZip.add(store);
		return storesByZip;
	}

	public boolean favStoreHasWebView() {
		return (getFavStore() != null) ? getFavStore().isIndividual() : false;
	}
	
}
