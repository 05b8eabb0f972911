/*
 * Serializable record of one weekly ad: two image file names, a display name, the week stamp of
 * its last update, and flags for empty, shown this week and added to the shopping cart.
 * WeeklyAdHelper writes and reads it as one object, so these fields decide what a saved file
 * holds.
 */
package de.braveren.weeklyad;

import java.io.Serializable;

public class WeeklyAd implements Serializable {
    
	public WeeklyAd() {
	}
	
	/**
	 * Copies the four strings but resets the shown and cart flags to false. isEmpty is not copied
	 * and keeps its default of false.
	 */
	public WeeklyAd( WeeklyAd weeklyAd ) {
		weeklyAdNormalImageString 	= weeklyAd.weeklyAdNormalImageString;
		weeklyAdRetinaImageString 	= weeklyAd.weeklyAdRetinaImageString;
		name 						= weeklyAd.name;
		lastUpdate 					= weeklyAd.lastUpdate;
		setShownThisWeek(false);
		setInShoppingCart(false);
	}
	
	public WeeklyAd( String weeklyAdNormalImageString, 
					 String weeklyAdRetinaImageString, 
					 String name  ) {
		this.weeklyAdNormalImageString = weeklyAdNormalImageString;
		this.weeklyAdRetinaImageString = weeklyAdRetinaImageString;
		this.name = name;
	}

	public String getWeeklyAdNormalImageString() {
		return weeklyAdNormalImageString;
	}

	public String getWeeklyAdRetinaImageString() {
		return weeklyAdRetinaImageString;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getName() {
		return name;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setShownThisWeek(boolean shownThisWeek) {
		this.shownThisWeek = shownThisWeek;
	}

	public boolean isShownThisWeek() {
		return shownThisWeek;
	}
	
	public void setInShoppingCart(boolean inShoppingCart) {
		this.inShoppinCart = inShoppingCart;
	}
	
	public boolean getInShoppingCart() {
		return this.inShoppinCart;
	}
	
	public void setIsEmtpy( boolean isEmpty ) {
		this.isEmpty = isEmpty;
	}
	
	public boolean isEmpty() {
		return this.isEmpty;
	}

	/**
	 * Kept fixed so earlier saved files still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String weeklyAdNormalImageString 	= "";
	private String weeklyAdRetinaImageString 	= "";
	private String name 						= ""; 
	private String lastUpdate	 				= "";
	private boolean isEmpty;
	private boolean shownThisWeek 				= false;
	private boolean inShoppinCart 				= false;

}
