package com.dravator.android.hive.model;

/**
 * One error of a 400 answer. paramName names the request field, e.g. "body.email".
 */
public class Error {

	private String paramName;
	private String message;
	private int code;

	public String getParamName() {
		return paramName;
	}
	public String getMessage() {
		return message;
	}
	public int getCode() {
		return code;
	}
}
