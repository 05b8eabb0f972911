/*
 * Serializable holder that ProspectHelper writes and reads as a whole: the prospect names and
 * lastUpdate, the week key. lastUpdate starts as "" and changes only through setLastUpdate().
 */
package de.braveren.prospects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class ProspectList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String lastUpdate = "";
	private ArrayList<String> prospects = new ArrayList<String>();

	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public void add(String string)
	{
		prospects.add(string);
	}

	public int size()
	{
		return prospects.size();
	}

	public ArrayList<String> getProspects()
	{
		return prospects;
	}

	public void setProspects(ArrayList<String> prospects)
	{
		this.prospects = prospects;
	}

	public String getWeek()
	{
		Log.i("getWeek", "lastUpdate: " + lastUpdate);
		// On a key shorter than two characters, such as the initial "", substring throws, so
		// callers check the length first.
		return lastUpdate.substring(0, 2);
	}
}
