package com.dravator.android.hive.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of results: {"items":[...]}.
 */
public class Pager<T> {

	private List<T> items = new ArrayList<T>();

	/**
	 * A mutable list; callers add to it.
	 */
	public List<T> getItems() {
		return items;
	}
}
