/*
 * Serializable container that DealHelper writes to and reads from its deals file, holding the
 * deals and the week key of the last fetch that returned deals, which starts empty.
 */
package de.braveren.deals;

import java.io.Serializable;
import java.util.ArrayList;

public class DealList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String lastUpdate = "";
	
	private ArrayList<Deal> deals = new ArrayList<Deal>();

	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(String sLastUpdate)
	{
		this.lastUpdate = sLastUpdate;
	}

	public int size()
	{
		return deals.size();
	}

	public ArrayList<Deal> getDeals()
	{
		return deals;
	}

	public void setDeals(ArrayList<Deal> deals)
	{
		this.deals = deals;
	}
}
