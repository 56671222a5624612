// Stand-in for the QuickBlox Android SDK's QBResponseException, written from this app's calls (IMService).
package com.quickblox.core.exception;

/**
 * A refused or failed request; the message is the server's error message.
 */
public class QBResponseException extends Exception {
    public QBResponseException(String message) {
        super(message);
    }
}
