package com.dravator.android.hive.model;

/**
 * Answer of an image upload: the key the image service stored it under, and its size.
 */
public class ImageInfo {

	private String key;
	private int width;
	private int height;

	public String getKey() {
		return key;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
