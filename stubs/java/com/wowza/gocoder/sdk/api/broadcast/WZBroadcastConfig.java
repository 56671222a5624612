// Stand-in for the Wowza GoCoder SDK's WZBroadcastConfig, written from this app's calls
// (GoCoderSDKActivityBase, LiveStreamingActivity): the media settings plus where to publish
// (host, port, application, stream name) and the video and audio sources. toString lists them.
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WZCameraView;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

public class WZBroadcastConfig extends WZMediaConfig {

    private int logLevel;
    private String hostAddress;
    private int portNumber;
    private String applicationName;
    private String streamName;
    /**
     * This stub only stores the video and audio sources and nothing reads them. The GoCoder SDK
     * captures and streams from them.
     */
    private WZCameraView videoBroadcaster;
    private WZAudioDevice audioBroadcaster;

    public WZBroadcastConfig(WZMediaConfig mediaConfig) {
        super(mediaConfig);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setVideoBroadcaster(WZCameraView videoBroadcaster) {
        this.videoBroadcaster = videoBroadcaster;
    }

    public void setAudioBroadcaster(WZAudioDevice audioBroadcaster) {
        this.audioBroadcaster = audioBroadcaster;
    }

    /**
     * Returns an error naming the first missing publishing setting, or null when all are set.
     */
    public WZStreamingError validateForBroadcast() {
        if (hostAddress == null || hostAddress.isEmpty())
            return new WZStreamingError("No host address was specified");
        if (portNumber <= 0)
            return new WZStreamingError("No port number was specified");
        if (applicationName == null || applicationName.isEmpty())
            return new WZStreamingError("No application name was specified");
        if (streamName == null || streamName.isEmpty())
            return new WZStreamingError("No stream name was specified");
        return null;
    }

    @Override
    public String toString() {
        return "host=" + hostAddress
                + " port=" + portNumber
                + " application=" + applicationName
                + " stream=" + streamName
                + " video=" + (videoEnabled ? videoFrameWidth + "x" + videoFrameHeight + "@" + videoBitRate + (abrEnabled ? " abr" : "") : "off")
                + " audio=" + (audioEnabled ? "on" : "off")
                + " logLevel=" + logLevel;
    }
}
