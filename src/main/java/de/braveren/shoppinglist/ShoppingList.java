/*
 * Serializable wrapper around the entry list; the list is returned by reference, so callers change
 * it directly, and size comes back as text.
 */
package de.braveren.shoppinglist;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingList implements Serializable
{	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<ShoppingListEntries> shoppingList;

	public ShoppingList()
	{
		shoppingList = new ArrayList<ShoppingListEntries>();
	}
	
	public String size()
	{
		return "" + shoppingList.size();
	}

	public ArrayList<ShoppingListEntries> getShoppingList()
	{
		return shoppingList;
	}
}
