/*
 * Stand-in for LinkedIn Spyglass's QueryToken: the '@' word being typed, as the app's
 * MentionsEditorView builds it and MentionsUsersEditorView reads it. Written from this app's calls.
 */
package com.linkedin.android.spyglass.tokenization;

public class QueryToken {

    private final String mTokenString;
    private final char mExplicitChar;

    /**
     * @param tokenString  the typed token, starting with the explicit char (e.g. "@ann")
     * @param explicitChar the char that started the token
     */
    public QueryToken(String tokenString, char explicitChar) {
        mTokenString = tokenString;
        mExplicitChar = explicitChar;
    }

    public String getTokenString() {
        return mTokenString;
    }

    /**
     * The token without its explicit char.
     */
    public String getKeywords() {
        return mTokenString.substring(1);
    }

    public char getExplicitChar() {
        return mExplicitChar;
    }
}
