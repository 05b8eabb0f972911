/*
 * Orders deals ascending by their category sort order.
 */
package de.braveren.deals;

import java.util.Comparator;

public class ComparatorDealCategory implements Comparator<Deal>
{
	@Override
	public int compare(Deal deal1, Deal deal2)
	{
		return deal1.getCatSortOrder() - deal2.getCatSortOrder(); 
	}
}
