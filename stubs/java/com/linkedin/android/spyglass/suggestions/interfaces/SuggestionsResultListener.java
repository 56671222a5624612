/*
 * Stand-in for LinkedIn Spyglass's SuggestionsResultListener: takes the suggestions found for a
 * token. Written from this app's calls.
 */
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.support.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

public interface SuggestionsResultListener {
    void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket);
}
