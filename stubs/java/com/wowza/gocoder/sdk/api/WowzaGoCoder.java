// Stand-in for the Wowza GoCoder SDK's WowzaGoCoder, written from this app's calls
// (GoCoderSDKActivityBase, LiveStreamingActivity). init is the licence check: it refuses every
// key, returns null and leaves a licence error in getLastError(). There is no valid key. Tests
// build an instance through the private constructor by reflection and set it as the SDK that
// GoCoderSDKActivityBase holds.
package com.wowza.gocoder.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.wowza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.wowza.gocoder.sdk.api.errors.WZError;

public class WowzaGoCoder {

    private static WZError lastError = null;

    private final WZMediaConfig config = new WZMediaConfig();

    private WowzaGoCoder() {
    }

    public static WowzaGoCoder init(Context context, String licenseKey) {
        lastError = new WZError("The GoCoder SDK licence key is not valid: " + licenseKey);
        return null;
    }

    public static WZError getLastError() {
        return lastError;
    }

    public WZMediaConfig getConfig() {
        return config;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
