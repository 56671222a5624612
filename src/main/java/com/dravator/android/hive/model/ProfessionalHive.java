package com.dravator.android.hive.model;

/**
 * A professional group a new user picks at sign-up.
 */
public class ProfessionalHive {

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
