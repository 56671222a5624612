package com.dravator.android.hive.model;

import java.io.Serializable;

/**
 * An image of the image service. Hive holds one, so it is Serializable.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = -6096435625329962227L;

	private int id;
	/**
	 * An external URL (starts with "http"), or the key of the image service.
	 */
	private String link;
	private int width;
	private int height;
	private Crop crop;

	public Photo(int id, String link, int width, int height) {
		this.id = id;
		this.link = link;
		this.width = width;
		this.height = height;
	}

	public String getLink() {
		return link;
	}
	public Crop getCrop() {
		return crop;
	}

	/**
	 * The part of the image that is shown.
	 */
	public static class Crop implements Serializable {

		private static final long serialVersionUID = 8113620981553264620L;

		private int posX;
		private int posY;
		private int width;
		private int height;

		public int getPosX() {
			return posX;
		}
		public int getPosY() {
			return posY;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
	}
}
