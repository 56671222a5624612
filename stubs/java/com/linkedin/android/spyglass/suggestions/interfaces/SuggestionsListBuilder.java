/*
 * Stand-in for LinkedIn Spyglass's SuggestionsListBuilder: makes the row view of one suggestion.
 * Written from this app's calls.
 */
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface SuggestionsListBuilder {

    @NonNull
    View getView(@NonNull Suggestible suggestion, @Nullable View convertView, ViewGroup parent,
                 @NonNull Context context, @NonNull LayoutInflater inflater, @NonNull Resources resources);
}
