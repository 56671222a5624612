// Stand-in for the Wowza GoCoder SDK's WZBroadcast, written from this app's calls
// (GoCoderSDKActivityBase, LiveStreamingActivity). Nothing is published: startBroadcast checks
// the config and moves the status idle -> starting -> ready -> running, endBroadcast moves it
// running -> stopping -> idle, each step reported to the callback on the main looper. A config
// that fails validation leaves the status idle and is reported through onWZError.
package com.wowza.gocoder.sdk.api.broadcast;

import android.os.Handler;
import android.os.Looper;

import com.wowza.gocoder.sdk.api.errors.WZStreamingError;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.wowza.gocoder.sdk.api.status.WZStatusCallback;

public class WZBroadcast {

    private final WZStatus status = new WZStatus(WZStatus.IDLE);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WZStatus getStatus() {
        return status;
    }

    public void startBroadcast(WZBroadcastConfig config, final WZStatusCallback callback) {
        final WZStreamingError error = config.validateForBroadcast();
        if (error != null) {
            status.setLastError(error);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWZError(new WZStatus(WZStatus.IDLE, error));
                }
            });
            return;
        }
        status.setLastError(null);
        status.setState(WZStatus.STARTING);
        report(WZStatus.STARTING, callback);
        report(WZStatus.READY, callback);
        report(WZStatus.RUNNING, callback);
    }

    public void endBroadcast(WZStatusCallback callback) {
        // Steps of a start still queued are dropped, so the broadcast cannot reach running later.
        handler.removeCallbacksAndMessages(null);
        status.setState(WZStatus.STOPPING);
        report(WZStatus.STOPPING, callback);
        report(WZStatus.IDLE, callback);
    }

    private void report(final int state, final WZStatusCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                status.setState(state);
                callback.onWZStatus(new WZStatus(state));
            }
        });
    }
}
