package com.dravator.android.hive.model;

/**
 * A place suggestion; id is its geonames id and search the text to show.
 */
public class Place {

	private String id;
	private String search;

	public String getId() {
		return id;
	}
	public String getSearch() {
		return search;
	}
}
