/*
 * Tracks the search field's length across edits: beforeTextChanged records the old length and
 * onTextChanged compares it with the new one. Typing into an empty field calls
 * setSearchMode(false), and every non-empty change starts a suggestion query answered by
 * searchListener. Clearing a non-empty field calls setSearchMode(true) and returns to the hot-word
 * state.
 */
package com.brinotro.chocolateime.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brinotro.chocolateime.SearchUtils;

class SearchTextWatcher implements TextWatcher {
    final SearchBoxActivity activity;
    private int previousLength;

    SearchTextWatcher(SearchBoxActivity activity) {
        this.activity = activity;
        previousLength = 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            if (previousLength == 0) {
                activity.setSearchMode(false);
            }
            SearchUtils.startSuggest("", s.toString(), null, activity.searchListener);
        } else if (s.length() == 0 && previousLength > 0) {
            activity.setSearchMode(true);
            activity.setDisplayState(0);
        }
    }
}
