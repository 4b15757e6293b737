/*
 * Holds one ranking list for display, built whole through the full constructor and then read-only
 * through getters.
 */
package com.pelneren.GameElf.Data;

/**
 * One ranking list: id, name, the unit shown after a game's rank value, and its icon. An empty
 * Ranking pads the ranking menu.
 */
public class Ranking {
	long id;
	/**
	 * Empty-string defaults keep the getters non-null for a padding Ranking made with the
	 * no-argument constructor.
	 */
	String name = "";
	String label = "";
	String icon = "";
	int iconSize;

	public Ranking() {
	}

	public Ranking(long id, String name, String label, String icon, int iconSize) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.icon = icon;
		this.iconSize = iconSize;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return icon;
	}
}
