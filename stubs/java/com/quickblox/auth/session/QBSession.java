// Stand-in for the QuickBlox Android SDK's QBSession, written from this app's calls (IMService).
package com.quickblox.auth.session;

import java.util.Date;

/**
 * A REST session: the token and its expiration date, handed to QBSessionListener.onSessionCreated.
 */
public class QBSession {
    private final String token;
    private final Date expirationDate;

    QBSession(String token, Date expirationDate) {
        this.token = token;
        this.expirationDate = expirationDate;
    }
}
