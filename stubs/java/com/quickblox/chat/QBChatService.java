// Stand-in for the QuickBlox Android SDK's QBChatService, written from this app's calls (IMService).
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat service, over HTTP to the API endpoint given to QBSettings.setEndpoints: POST /login
 * with the session token and the user's login and password, POST /logout, and (for
 * QBRestChatService) GET /dialogs. Requests carry the session token in the Session-Token header,
 * run on a background thread and answer on the main thread.
 */
public class QBChatService {
    static final Gson GSON = new Gson();
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "QBChatService");
        thread.setDaemon(true);
        return thread;
    });
    private static QBChatService instance;
    private static ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
    private static boolean debugEnabled;
    private static int defaultPacketReplyTimeout = 10000;
    private boolean loggedIn;

    public static void setDebugEnabled(boolean enabled) {
        // This stub stores the flag and never reads it. In QuickBlox, turning it on enables
        // logging of the chat connection's traffic.
        debugEnabled = enabled;
    }

    /**
     * Milliseconds a request may wait for its answer.
     */
    public static void setDefaultPacketReplyTimeout(int milliseconds) {
        defaultPacketReplyTimeout = milliseconds;
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    public static synchronized QBChatService getInstance() {
        if (instance == null) instance = new QBChatService();
        return instance;
    }

    /**
     * Logs in with the user's login and password on the active session; refused credentials or
     * session end in onError.
     */
    public void login(QBUser user, final QBEntityCallback<Void> callback) {
        // This stub logs in with an HTTP POST that sends the user's login name, and it never reads
        // the user's id. In QuickBlox, chat login opens an XMPP connection that is identified by
        // the user's id.
        JsonObject body = new JsonObject();
        body.addProperty("token", QBSessionManager.getInstance().getToken());
        body.addProperty("login", user.getLogin());
        body.addProperty("password", user.getPassword());
        call("POST", "/login", body, new QBEntityCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement answer, Bundle params) {
                loggedIn = true;
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException error) {
                callback.onError(error);
            }
        });
    }

    public void logout(final QBEntityCallback<Void> callback) {
        call("POST", "/logout", new JsonObject(), new QBEntityCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement answer, Bundle params) {
                loggedIn = false;
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException error) {
                callback.onError(error);
            }
        });
    }

    public boolean isLoggedIn() {
        // In this stub this is only a flag: a successful login sets it and a successful logout
        // clears it. In QuickBlox it reflects the live chat connection, so it also reads false
        // after the connection drops.
        return loggedIn;
    }

    /**
     * Sends the request on a background thread and hands the JSON answer, or the error message of
     * a failed one, to the callback on the main thread.
     */
    static void call(final String method, final String path, final JsonObject body, final QBEntityCallback<JsonElement> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        NETWORK.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(QBSettings.getInstance().getApiEndpoint() + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(configurationBuilder.socketTimeout * 1000);
                connection.setReadTimeout(defaultPacketReplyTimeout);
                String token = QBSessionManager.getInstance().getToken();
                if (token != null) connection.setRequestProperty("Session-Token", token);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (status >= 400) {
                    String message = "HTTP " + status;
                    JsonObject error = text.startsWith("{") ? GSON.fromJson(text, JsonObject.class) : null;
                    if (error != null && error.has("errors")) {
                        message = error.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString();
                    }
                    final QBResponseException exception = new QBResponseException(message);
                    main.post(() -> callback.onError(exception));
                } else {
                    final JsonElement answer = GSON.fromJson(text, JsonElement.class);
                    main.post(() -> callback.onSuccess(answer, new Bundle()));
                }
            } catch (Exception e) {
                final QBResponseException exception = new QBResponseException(String.valueOf(e.getMessage()));
                main.post(() -> callback.onError(exception));
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Connection settings: the socket timeout (seconds) bounds the connection to the service.
     */
    public static class ConfigurationBuilder {
        private int socketTimeout = 60;
        /**
         * This stub stores keepAlive and useTls and never reads them, so requests use whatever
         * scheme the API endpoint has. In QuickBlox these settings shape the XMPP connection.
         */
        private boolean keepAlive;
        private boolean useTls;

        public ConfigurationBuilder setSocketTimeout(int seconds) {
            this.socketTimeout = seconds;
            return this;
        }

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public ConfigurationBuilder setUseTls(boolean useTls) {
            this.useTls = useTls;
            return this;
        }
    }
}
