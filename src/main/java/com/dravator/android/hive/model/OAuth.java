package com.dravator.android.hive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's credentials, as the login answers them:
 * {"access_token":..,"token_type":"bearer","user_id":..}. The email is set by the app.
 */
public class OAuth {

	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("user_id")
	private String userID;
	private String email;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	/**
	 * A decimal number.
	 */
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
