// Stand-in for the Wowza GoCoder SDK's WZLog, written from this app's calls (GoCoderSDKActivityBase):
// LOGGING_ENABLED, error, debug and info, written to android.util.Log.
package com.wowza.gocoder.sdk.api.logging;

import android.util.Log;

import com.wowza.gocoder.sdk.api.errors.WZError;

public class WZLog {

    public static boolean LOGGING_ENABLED = false;

    public static void error(String tag, WZError error) {
        error(tag, String.valueOf(error));
    }

    public static void error(String tag, String message) {
        if (LOGGING_ENABLED) Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        if (LOGGING_ENABLED) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (LOGGING_ENABLED) Log.i(tag, message);
    }
}
