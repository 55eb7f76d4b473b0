/*
 * Handles taps on the search box's candidate strip. In the hot-word state (displayState 0) it maps
 * the tapped slot to a hot word and opens that word's link in the preferred browser. In the other
 * state it either copies the suggestion into the search field or runs a search with it. Each
 * navigation closes the activity.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.SearchUtils;

class CandidateClickListener implements CandidateView.CandidateListener {
    final SearchBoxActivity activity;

    CandidateClickListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCandidateSelected(int index, String word, boolean fillable) {
        // The bounds check runs on the slot index before paging is applied. With pageIndex 2 and
        // slot 3, the check sees 3 and the list index used below becomes 2*8+3=19.
        if (word != null && word.length() > 0 && SearchBoxActivity.hotWords != null && index >= 0 && index < SearchBoxActivity.hotWords.size()) {
            if (SearchBoxActivity.displayState == 0) {
                String url;
                if (SearchBoxActivity.hotSearchEnabled) {
                    // Index is relative to the current page of 8 hot words
                    index = SearchBoxActivity.pageIndex * 8 + index;
                    // If the word shown no longer matches the title at the computed position, the
                    // tap is dropped and nothing opens.
                    if (!word.equals(((SearchUtils.HotWord) SearchBoxActivity.hotWords.get(index)).title))
                        return;
                }
                url = ((SearchUtils.HotWord) SearchBoxActivity.hotWords.get(index)).url;
                if (url != null && url.length() > 0) {
                    SearchUtils.openInPreferredBrowser(ChocolateIME.appContext, "https://yz.m.sm.cn/" + url);
                    activity.finish();
                }
            } else {
                // Fillable suggestions only replace the field text and move the cursor to its end,
                // so the activity stays open.
                if (fillable) {
                    activity.searchEditText.setText(word);
                    activity.searchEditText.setSelection(word.length());
                } else {
                    SearchUtils.openSearch(ChocolateIME.appContext, word);
                    activity.finish();
                }
            }
        }
    }
}
