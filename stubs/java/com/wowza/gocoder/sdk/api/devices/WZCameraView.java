// Stand-in for the Wowza GoCoder SDK's WZCameraView, written from this app's calls
// (LiveStreamingActivity, R.id.cameraPreview in its layout): a plain view with one camera and no
// picture. The preview is off until startPreview; onPause pauses a running preview and onResume
// resumes it.
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wowza.gocoder.sdk.api.configuration.WZMediaConfig;

public class WZCameraView extends FrameLayout {

    private final WZCamera camera = new WZCamera();
    private WZMediaConfig cameraConfig;
    private int scaleMode;
    private boolean previewing = false;
    private boolean previewPaused = false;

    public WZCameraView(Context context) {
        super(context);
    }

    public WZCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WZCamera getCamera() {
        return camera;
    }

    public WZCamera[] getCameras() {
        return new WZCamera[]{camera};
    }

    /**
     * With one camera there is nothing to switch to, so the same camera is returned.
     */
    public WZCamera switchCamera() {
        return camera;
    }

    public void setCameraConfig(WZMediaConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void startPreview() {
        previewing = true;
        previewPaused = false;
    }

    public boolean isPreviewPaused() {
        return previewPaused;
    }

    public void onPause() {
        if (previewing) previewPaused = true;
    }

    public void onResume() {
        previewPaused = false;
    }
}
