package com.dravator.android.hive.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.dravator.android.hive.CustomApplication;
import com.dravator.android.hive.api.client.AuthApiClient;
import com.dravator.android.hive.model.OAuth;
import com.dravator.android.hive.utils.PreProPreferences;
import com.dravator.android.hive.utils.Utils;

/**
 * Signs in against the REST API and keeps one device account of ACCOUNT_TYPE.
 */
public class RestApiAuthenticate implements IAuthenticate {

	private static final String TAG = RestApiAuthenticate.class.getName();

	/**
	 * Always returns an empty string.
	 */
	@Override
	public String userSignUp(String email, Bundle params) throws Exception {
		// The implementation is empty
		return "";
	}

	@Override
	public void userSignIn(String authKey, String username, String password, String googleAID) throws Exception {
		String clientID = "YOUR_CLIENT_ID"; // default client id
		// The PrePro client id is used whenever PreProPreferences reports active.
		if (PreProPreferences.isActive()) {
			clientID = "YOUR_PREPRO_CLIENT_ID";
		}
		// Any failure is rethrown with an empty message and no cause, so callers only learn that
		// sign-in failed.
		try {
			AuthApiClient api = AuthApiClient.getInstance();
			OAuth oauth = api.request().login(clientID, username, password, authKey);
			// The account name comes from getEmail, so the email must be set before createAccount.
			oauth.setEmail(username);
			createAccount(oauth);			
		} catch (Exception e) {
			// Error to read the login
			throw new Exception("");
		}
	}

	@Override
	public void userSignOut() {
		AccountManager mAccountManager = AccountManager.get(CustomApplication.getContext());
		Account[] accounts = mAccountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
		if (accounts.length > 0) {
			// Only the first account is removed; removeAccount runs asynchronously with no
			// callback, so this returns before removal finishes.
			mAccountManager.removeAccount(accounts[0], null, null);
		}
	}

	/**
	 * Create the account, replacing any existing one.
	 * oauth.getUserID() is used for password. Runs off the main thread, since it waits for the
	 * removal of the existing account.
	 * @param oauth
	 */
	public static void createAccount(OAuth oauth) throws Exception {
		// Get an instance of the Android account manager
		AccountManager mAccountManager = AccountManager.get(CustomApplication.getContext());
		Account account = new Account(oauth.getEmail(), AccountGeneral.ACCOUNT_TYPE);
		Log.d(TAG, "addAccountExplicitly");
		Account[] accounts = mAccountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
		if (accounts.length > 0) { // remove existing account
			// Keeps a single account of this type; the user ID is stored as the password and read
			// back by AccountGeneral.getOAuth. The removal is waited for, so that it cannot remove
			// the account added below under the same name.
			mAccountManager.removeAccount(accounts[0], null, null).getResult();
		}
		mAccountManager.addAccountExplicitly(account, oauth.getUserID(), null);
		mAccountManager.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, oauth.getAccessToken());
		Utils.saveAuthPreference(CustomApplication.getContext(), oauth);
	}

	/**
	 * Update the existing account
	 * @param oauth
	 */
	public static void updateAccount(OAuth oauth) {
		// Get an instance of the Android account manager
		AccountManager mAccountManager = AccountManager.get(CustomApplication.getContext());
		Log.d(TAG, "updateAccountExplicitly");
		Account[] accounts = mAccountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
		// When no account exists this does nothing, not even saving preferences; the stored user
		// ID is never changed here.
		if (accounts.length > 0) {
			Account account = accounts[0];
			mAccountManager.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, oauth.getAccessToken());
			Utils.saveAuthPreference(CustomApplication.getContext(), oauth);
		}
	}
}
