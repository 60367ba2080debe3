// Stand-in for the Google Places SDK here: the SDK is not served, so this answers from a small built-in place list.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * One autocomplete suggestion. The text getters mark the parts that match the query with the given
 * style.
 */
public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String[] queryWords;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String[] queryWords) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.queryWords = queryWords;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return highlight(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return highlight(secondaryText, matchStyle);
    }

    /**
     * Styles every occurrence of each query word in the text, where the SDK styles the matched
     * ranges returned with the prediction. For example, query "st" marks the "St" in "Baker St,
     * 221".
     */
    private SpannableString highlight(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null) {
            return result;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : queryWords) {
            if (word.isEmpty()) {
                continue;
            }
            int from = 0;
            int at;
            while ((at = lower.indexOf(word, from)) >= 0) {
                result.setSpan(CharacterStyle.wrap(matchStyle), at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + word.length();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return primaryText + ", " + secondaryText;
    }
}
