// Stand-in for the QuickBlox Android SDK's QBSessionManager, written from this app's calls (IMService).
package com.quickblox.auth.session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the active session, made from a token the app fetched, and tells the listeners about it.
 */
public class QBSessionManager {
    private static QBSessionManager instance;
    private final List<QBSessionListener> listeners = new ArrayList<>();
    private QBSession session;
    private String token;

    public static synchronized QBSessionManager getInstance() {
        if (instance == null) instance = new QBSessionManager();
        return instance;
    }

    public void addListener(QBSessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes the token the session that the chat requests carry; the listeners get onSessionCreated.
     */
    public void createActiveSession(String token, Date expirationDate) {
        this.token = token;
        this.session = new QBSession(token, expirationDate);
        for (QBSessionListener listener : new ArrayList<>(listeners)) {
            listener.onSessionCreated(session);
        }
    }

    /**
     * The token of the active session, or null before createActiveSession.
     */
    public String getToken() {
        return token;
    }

    public interface QBSessionListener {
        void onSessionCreated(QBSession session);

        void onSessionUpdated(QBSessionParameters sessionParameters);

        void onSessionDeleted();

        void onSessionRestored(QBSession session);

        void onSessionExpired();
    }
}
