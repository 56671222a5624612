package com.dravator.android.hive.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system's account manager for the app's account type (manifest filter
 * android.accounts.AccountAuthenticator, metadata @xml/authenticator).
 */
public class AuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new AccountAuthenticator(this).getIBinder();
	}
}
