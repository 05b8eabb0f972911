/*
 * Orders deals ascending by their special-offer sort order.
 */
package de.braveren.deals;

import java.util.Comparator;

public class ComparatorDealSpecial implements Comparator<Deal>
{
	@Override
	public int compare(Deal deal1, Deal deal2)
	{
		return deal1.getSpecialSortOrder() - deal2.getSpecialSortOrder(); 
	}
}
