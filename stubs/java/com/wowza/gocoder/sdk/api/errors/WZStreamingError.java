// Stand-in for the Wowza GoCoder SDK's WZStreamingError, written from this app's calls: the
// error WZBroadcastConfig.validateForBroadcast returns (getErrorDescription).
package com.wowza.gocoder.sdk.api.errors;

public class WZStreamingError extends WZError {

    public WZStreamingError(String errorDescription) {
        super(errorDescription);
    }
}
