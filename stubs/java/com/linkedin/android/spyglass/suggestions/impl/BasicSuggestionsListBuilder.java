/*
 * Stand-in for LinkedIn Spyglass's BasicSuggestionsListBuilder: a row that is a TextView showing the
 * suggestion's primary text. Written from this app's calls.
 */
package com.linkedin.android.spyglass.suggestions.impl;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsListBuilder;

public class BasicSuggestionsListBuilder implements SuggestionsListBuilder {

    /**
     * Fills a given TextView (or a new one when none is given) with the primary text. Any other
     * given view is returned as it is.
     */
    @NonNull
    @Override
    public View getView(@NonNull Suggestible suggestion, @Nullable View convertView, ViewGroup parent,
                        @NonNull Context context, @NonNull LayoutInflater inflater, @NonNull Resources resources) {
        View view = convertView != null ? convertView : new TextView(context);
        if (view instanceof TextView) {
            ((TextView) view).setText(suggestion.getSuggestiblePrimaryText());
        }
        return view;
    }
}
