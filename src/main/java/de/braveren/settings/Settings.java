/*
 * Serializable holder of two package-visible flags with their starting defaults.
 */
package de.braveren.settings;

import java.io.Serializable;

public class Settings implements Serializable
{
	private static final long serialVersionUID = 1L;

	boolean firstStart = true;
	boolean favStoreInfoRead = false;
}
