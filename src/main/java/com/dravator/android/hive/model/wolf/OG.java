package com.dravator.android.hive.model.wolf;

import java.util.List;

/**
 * The Open Graph tags of a web page.
 */
public class OG {

	private String title;
	private String description;
	/**
	 * The og:type, e.g. "website" or "video.other".
	 */
	private String type;
	private String siteName;
	private String uri;
	private List<OGMedia> images;

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getType() {
		return type;
	}
	public String getSiteName() {
		return siteName;
	}
	public String getUri() {
		return uri;
	}
	public List<OGMedia> getImages() {
		return images;
	}
}
