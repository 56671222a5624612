// Stand-in for the Wowza GoCoder SDK's WZAudioDevice, written from this app's calls
// (LiveStreamingActivity): the microphone given to the broadcast config, with its muted flag.
package com.wowza.gocoder.sdk.api.devices;

public class WZAudioDevice {

    private boolean muted = false;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
