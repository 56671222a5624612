package com.dravator.android.hive.model;

/**
 * A user mentioned in a post's text: the user's id and name, and where the mention is in the
 * text.
 */
public class Mention {

	private String id;
	private String name;
	private int offset;
	private int length;

	public Mention(String id, String name, int offset, int length) {
		this.id = id;
		this.name = name;
		this.offset = offset;
		this.length = length;
	}
}
