package com.dravator.android.hive;

import android.app.Application;
import android.content.Context;

public class CustomApplication extends Application {

    /**
     * Set when the application is created, before any activity starts, so the API clients and
     * preferences that read it while their classes load always find it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The service URL to call. When the system property hive.server is set (for example
     * http://127.0.0.1:8080), that server takes the place of the scheme and host, which becomes
     * the first segment of the path; otherwise the URL is returned as it is.
     */
    public static String serviceUrl(String url) {
        String server = System.getProperty("hive.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }
}
