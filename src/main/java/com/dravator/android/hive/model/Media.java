package com.dravator.android.hive.model;

/**
 * One media item of a post. type, width and height stay out of the JSON unless set.
 */
public class Media {

	private int index;
	private String mediaClass;
	private Photo photo;
	private String text;
	private String title;
	private String url;
	private Integer type;
	private String link;
	private Integer width;
	private Integer height;

	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * "photo", "video" or "webpage".
	 */
	public void setMediaClass(String mediaClass) {
		this.mediaClass = mediaClass;
	}
	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Kind of video: 1 YouTube, 2 another site, 3 live.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
