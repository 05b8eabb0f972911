/*
 * Orders stores by city ignoring case, and stores in the same city by street, also ignoring case.
 */
package de.braveren.stores;

import java.util.Comparator;

public class ComparatorStoreAlphabetic implements Comparator<Store> {

	@Override
	public int compare(Store store1, Store store2) {
		
		return (store1.getCity().compareToIgnoreCase(store2.getCity())!=0)?store1.getCity().compareToIgnoreCase(store2.getCity()):store1.getStreet().compareToIgnoreCase(store2.getStreet());
	}

}
