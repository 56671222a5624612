package com.dravator.android.hive.model;

import java.io.Serializable;

/**
 * The content a publication shares, e.g. a post (type "post").
 */
public class Content implements Serializable {

	private static final long serialVersionUID = -4722064150313867015L;

	private String id;
	private String type;

	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
}
