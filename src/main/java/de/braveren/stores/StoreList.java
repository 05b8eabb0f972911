/*
 * Serializable container that StoreHelper writes to and reads from disk: the stores, the date
 * string of the last update, and a favourite store. setFavStore commits the favourite's kdnr to
 * shared preferences, where StoreHelper.getFavStore reads it.
 */
package de.braveren.stores;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lastUpdate="";
	
	private Store favStore=null;
	
	private ArrayList<Store> stores;

	public StoreList() {
		stores = new ArrayList<Store>();
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	
	public Store getFavStore() {
		return favStore;
	}

	public void setFavStore(Store store, Context context) {
		SharedPreferences sPref; 
		SharedPreferences.Editor spe;
		
	     sPref= context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
	     spe=sPref.edit();
	     spe.putInt("favStoreKdnr", store.getKdnr());
	     spe.commit();
		
		this.favStore = store;
	}


	/**
	 * An entry with the same kdnr is replaced at its position, keeping the list order; otherwise
	 * the store is appended.
	 */
	public void addOrUpdate(Store store) {
		boolean bFound = false;
		for (int i=0; i<stores.size(); ++i)
			if (stores.get(i).getKdnr() == store.getKdnr()) {
				stores.set(i, store);
				bFound = true;
				break;
			}
		if (!bFound)
			stores.add(store);
	}
	
	public int size() {
		return stores.size();
	}

	/**
	 * Returns the live list, so callers' sorts and changes act on it directly.
	 */
	public ArrayList<Store> getStores() {
		return stores;
	}

}
