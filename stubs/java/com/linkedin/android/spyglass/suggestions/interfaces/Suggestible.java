/*
 * Stand-in for LinkedIn Spyglass's Suggestible: an item that can be listed as a suggestion and
 * inserted as a mention. Written from this app's calls.
 */
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.os.Parcelable;

public interface Suggestible extends Parcelable {

    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
