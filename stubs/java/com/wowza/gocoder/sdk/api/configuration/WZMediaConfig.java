// Stand-in for the Wowza GoCoder SDK's WZMediaConfig, written from this app's calls: the media
// settings WowzaGoCoder.getConfig returns, copied into a WZBroadcastConfig and given to the camera
// view (setCameraConfig).
package com.wowza.gocoder.sdk.api.configuration;

public class WZMediaConfig {

    protected boolean videoEnabled = true;
    protected boolean audioEnabled = true;
    protected int videoFrameWidth = 640;
    protected int videoFrameHeight = 480;
    protected int videoBitRate = 1500;
    protected boolean abrEnabled = false;

    public WZMediaConfig() {
    }

    public WZMediaConfig(WZMediaConfig other) {
        videoEnabled = other.videoEnabled;
        audioEnabled = other.audioEnabled;
        videoFrameWidth = other.videoFrameWidth;
        videoFrameHeight = other.videoFrameHeight;
        videoBitRate = other.videoBitRate;
        abrEnabled = other.abrEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setVideoFrameWidth(int videoFrameWidth) {
        this.videoFrameWidth = videoFrameWidth;
    }

    public void setVideoFrameHeight(int videoFrameHeight) {
        this.videoFrameHeight = videoFrameHeight;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public void setABREnabled(boolean abrEnabled) {
        this.abrEnabled = abrEnabled;
    }
}
