/*
 * Orders categories ascending by their sort order rather than their ID.
 */
package de.braveren.deals;

import java.util.Comparator;

public class ComperatorCategory implements Comparator<Category>
{
	@Override
	public int compare(Category object1, Category object2)
	{
		return object1.getSortOrder() - object2.getSortOrder(); 
	}
}
