// Stand-in for the Wowza GoCoder SDK's WZStatusCallback, written from this app's calls: status
// changes and errors of a broadcast (GoCoderSDKActivityBase implements it).
package com.wowza.gocoder.sdk.api.status;

public interface WZStatusCallback {

    void onWZStatus(WZStatus status);

    void onWZError(WZStatus status);
}
