/*
 * Stand-in for LinkedIn Spyglass's QueryTokenReceiver: receives each token the editor finds and
 * answers with the buckets its results will come back under. Written from this app's calls.
 */
package com.linkedin.android.spyglass.tokenization.interfaces;

import android.support.annotation.NonNull;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public interface QueryTokenReceiver {
    List<String> onQueryReceived(@NonNull QueryToken queryToken);
}
