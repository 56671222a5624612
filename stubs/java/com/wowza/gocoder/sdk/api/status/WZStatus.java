// Stand-in for the Wowza GoCoder SDK's WZStatus, written from this app's calls: the state of a
// broadcast (isIdle, isReady, isRunning, toString) and its last error.
package com.wowza.gocoder.sdk.api.status;

import com.wowza.gocoder.sdk.api.errors.WZError;

public class WZStatus {

    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int READY = 2;
    public static final int RUNNING = 3;
    public static final int STOPPING = 4;

    private static final String[] NAMES = {"Idle", "Starting", "Ready", "Running", "Stopping"};

    private int state;
    private WZError lastError;

    public WZStatus(int state) {
        this(state, null);
    }

    public WZStatus(int state, WZError lastError) {
        this.state = state;
        this.lastError = lastError;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIdle() {
        return state == IDLE;
    }

    public boolean isReady() {
        return state == READY;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    public WZError getLastError() {
        return lastError;
    }

    public void setLastError(WZError lastError) {
        this.lastError = lastError;
    }

    @Override
    public String toString() {
        return NAMES[state] + (lastError != null ? " (" + lastError + ")" : "");
    }
}
