// Stand-in for the Wowza GoCoder SDK's WZError, written from this app's calls: an error with a
// description (WowzaGoCoder.getLastError, WZStatus.getLastError, WZLog.error).
package com.wowza.gocoder.sdk.api.errors;

public class WZError {

    private final String errorDescription;

    public WZError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return errorDescription;
    }
}
