// Stand-in for the QuickBlox Android SDK's QBSessionParameters, written from this app's calls (IMService).
package com.quickblox.auth.session;

/**
 * The user a session belongs to, as QBSessionListener.onSessionUpdated reads it.
 */
public class QBSessionParameters {
    private final String userLogin;
    private final String userEmail;
    private final Integer userId;

    public QBSessionParameters(String userLogin, String userEmail, Integer userId) {
        this.userLogin = userLogin;
        this.userEmail = userEmail;
        this.userId = userId;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public Integer getUserId() {
        return userId;
    }
}
