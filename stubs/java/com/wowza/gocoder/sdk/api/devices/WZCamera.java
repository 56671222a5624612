// Stand-in for the Wowza GoCoder SDK's WZCamera, written from this app's calls
// (LiveStreamingActivity): the one camera of the stand-in WZCameraView. It has the two
// capabilities the app asks about, 1 (a torch) and 3 (continuous focus, also the focus mode 3).
package com.wowza.gocoder.sdk.api.devices;

public class WZCamera {

    private static final int CAPABILITY_TORCH = 1;
    private static final int CAPABILITY_CONTINUOUS_FOCUS = 3;

    private int focusMode;
    private boolean torchOn = false;

    WZCamera() {
    }

    public boolean hasCapability(int capability) {
        return capability == CAPABILITY_TORCH || capability == CAPABILITY_CONTINUOUS_FOCUS;
    }

    public void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }
}
