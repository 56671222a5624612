// Stand-in for the QuickBlox Android SDK's QBEntityCallback, written from this app's calls (IMService).
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

/**
 * Receives the answer of a request, on the main thread.
 */
public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle params);

    void onError(QBResponseException error);
}
