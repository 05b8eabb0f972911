package de.braveren.stores;

import java.util.Comparator;

public class ComparatorStoreDistance implements Comparator<Store> {

	@Override
	public int compare(Store store1, Store store2) {
		// Nearest first, however little the distances differ.
		return Float.compare(store1.getDistance(), store2.getDistance());
	}

}
