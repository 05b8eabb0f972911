package de.braveren.stores;

import java.util.Comparator;

public class ComparatorStoreDistance implements Comparator<Store> {

	@Override
	public int compare(Store store1, Store store2) {
		// Scaled by 10 and truncated, so stores less than 0.1 km apart compare equal, e.g. 1.25 vs
		// 1.2 gives (int)0.5 = 0.
		return (int) (store1.getDistance()*10-store2.getDistance()*10);
	}

}
