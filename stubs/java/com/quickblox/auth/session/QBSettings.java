// Stand-in for the QuickBlox Android SDK's QBSettings, written from this app's calls (IMService).
package com.quickblox.auth.session;

import android.content.Context;

import com.dravator.android.hive.CustomApplication;
import com.quickblox.core.LogLevel;
import com.quickblox.core.ServiceZone;

/**
 * The SDK settings. The API endpoint is where the chat requests go; it passes through
 * CustomApplication.serviceUrl, so the hive.server setting applies to it as to the app's other
 * services.
 */
public class QBSettings {
    private static QBSettings instance;
    private Context context;
    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;
    private String apiEndpoint;
    private String chatEndpoint;
    private ServiceZone zone;
    private LogLevel logLevel;
    private boolean autoCreateSession = true;

    public static synchronized QBSettings getInstance() {
        if (instance == null) instance = new QBSettings();
        return instance;
    }

    public void init(Context context, String applicationId, String authorizationKey, String authorizationSecret) {
        this.context = context;
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public void setEndpoints(String apiEndpoint, String chatEndpoint, ServiceZone zone) {
        this.apiEndpoint = CustomApplication.serviceUrl(apiEndpoint);
        this.chatEndpoint = chatEndpoint;
        this.zone = zone;
    }

    public void setZone(ServiceZone zone) {
        this.zone = zone;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setAutoCreateSession(boolean autoCreateSession) {
        this.autoCreateSession = autoCreateSession;
    }

    /**
     * The API endpoint given to setEndpoints, after CustomApplication.serviceUrl (used by the chat
     * service of this stand-in).
     */
    public String getApiEndpoint() {
        return apiEndpoint;
    }
}
