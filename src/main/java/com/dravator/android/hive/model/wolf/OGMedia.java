package com.dravator.android.hive.model.wolf;

/**
 * An image of a web page's Open Graph tags.
 */
public class OGMedia {

	private String url;

	public String getUrl() {
		return url;
	}
}
