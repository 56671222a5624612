package com.dravator.android.hive.model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Token {
	
	
	private String token;
	
	private String expirationDate;

	
	public String getExpirationDateToString() {
		return expirationDate;
	}

	public void setExpirationDate(String date) {
		this.expirationDate = date;
	}
	
	/**
	 * Returns the expiration date of the token.
	 * If there is some error parsing the expiration date from the string, then set the expiration date to 2 weeks from now.
	 * @return
	 */
	public Date getExpirationDate(){
		// Transform the expiration date from string to Date
		Date result = null;
		// expirationDate must be non-null; " UTC" is stripped and only the leading yyyy-MM-dd is
		// parsed, since parse(String) ignores trailing text. The result is midnight in the default
		// time zone.
		String originalFormat = expirationDate.replace(" UTC", "");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		try {
			result = dateFormat.parse(originalFormat);
		} catch (ParseException e) {
			Log.e("Token getExpirationDate", "Error parsing string to date, we are getting default date (2 days)");

			// 2 * 7 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, two weeks; the product fits in int
			// before widening.
			long twoWeeksFromNow = new Date().getTime() + 2 * 7 * 24 * 60 * 60 * 1000; // two weeks (weeks, days, hours, min, secs, ms)
			result = new Date(twoWeeksFromNow);
		}
		return result;
		
	}
	
	public String getToken(){
		return this.token;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	
	
}
