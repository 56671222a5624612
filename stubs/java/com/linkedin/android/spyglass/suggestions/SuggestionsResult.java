/*
 * Stand-in for LinkedIn Spyglass's SuggestionsResult: the suggestions found for one token.
 * Written from this app's calls.
 */
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public class SuggestionsResult {

    private final QueryToken mQueryToken;
    private final List<? extends Suggestible> mSuggestions;

    public SuggestionsResult(QueryToken queryToken, List<? extends Suggestible> suggestions) {
        mQueryToken = queryToken;
        mSuggestions = suggestions;
    }

    public QueryToken getQueryToken() {
        return mQueryToken;
    }

    public List<? extends Suggestible> getSuggestions() {
        return mSuggestions;
    }
}
