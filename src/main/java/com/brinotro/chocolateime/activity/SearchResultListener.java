/*
 * Suggestion callback. When the request succeeds and the field still has text, an ArrayList result
 * becomes the suggestion list and switches the view to displayState 1. Any other outcome returns
 * to the hot-word state 0.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.SearchUtils;

import java.util.ArrayList;
import java.util.List;

class SearchResultListener implements SearchUtils.ResultCallback {
    final SearchBoxActivity activity;

    SearchResultListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(int state, Object obj, String query, Object extra) {
        if (state == 0 && activity.searchEditText.getText().length() > 0) {
            if (obj != null && obj instanceof ArrayList) {
                List<CharSequence> list = (List<CharSequence>) obj;
                // Keeps at most 16 suggestions in a new list, so 20 results give 16 and 5 give 5.
                SearchBoxActivity.searchSuggestions = new ArrayList<CharSequence>(list.subList(0, Math.min(16, list.size())));
                activity.setDisplayState(1);
                SearchBoxActivity.showCandidates(SearchBoxActivity.searchSuggestions, true);
            } else {
                activity.setDisplayState(0);
            }
        } else {
            activity.setDisplayState(0);
        }
    }
}
