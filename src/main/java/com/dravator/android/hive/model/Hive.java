package com.dravator.android.hive.model;

import java.io.Serializable;

/**
 * A group. It travels in Intent extras and inside Tag and PublicationCreate, so it is
 * Serializable.
 */
public class Hive implements Serializable {

	private static final long serialVersionUID = 3260887455384152216L;

	/**
	 * A decimal number; "0" is a hive not created yet.
	 */
	private String id;
	private String name;
	private String type;
	private Photo photoProfile;
	private int members;
	private int buzzes;
	private String groupLang;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Photo getPhotoProfile() {
		return photoProfile;
	}
	public int getMembers() {
		return members;
	}
	public void setMembers(int members) {
		this.members = members;
	}
	public void setBuzzes(int buzzes) {
		this.buzzes = buzzes;
	}
	/**
	 * A language code, e.g. "es".
	 */
	public String getGroupLang() {
		return groupLang;
	}
}
