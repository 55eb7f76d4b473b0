/*
 * Callback for a hot-word request. On success (state 0 with an ArrayList) it replaces hotWords and
 * rebuilds hotWordTexts from their titles. It then redraws the strip if the hot-word state is
 * visible; otherwise, when the search box is not resumed, it may mark the search button as new if
 * the first hot word changed. On failure it redraws the old words if they are visible. Finally, a
 * toast reports the outcome when resumed3 holds in the hot-word state without hotSearchEnabled.
 */
package com.brinotro.chocolateime.activity;

import android.os.SystemClock;
import android.view.Gravity;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.SearchUtils;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SecondLevelMenu;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

final class SearchRefreshCallback implements SearchUtils.ResultCallback {
    @Override
    @SuppressWarnings("unchecked")
    public void onResult(int state, Object obj, String query, Object extra) {
        boolean refreshed = false;
        if (state == 0 && obj != null) {
            if (obj instanceof ArrayList) {
                // prev keeps the old first title so the change check below can compare before and
                // after the replace.
                String prev = null;
                if (SearchBoxActivity.hotWordTexts.size() > 0) {
                    prev = SearchBoxActivity.hotWordTexts.get(0).toString();
                }
                SearchBoxActivity.hotWords.clear();
                SearchBoxActivity.hotWords.addAll((List<SearchUtils.HotWord>) obj);
                SearchBoxActivity.hotWordTexts.clear();
                for (int i = 0; i < SearchBoxActivity.hotWords.size(); ++i) {
                    SearchBoxActivity.hotWordTexts.add(SearchBoxActivity.hotWords.get(i).title);
                }
                if (SearchBoxActivity.displayState == 0 && SearchBoxActivity.candidateView != null && SearchBoxActivity.candidateView.isShown()) {
                    SearchBoxActivity.showCandidates(SearchBoxActivity.hotWordTexts, SearchBoxActivity.forceRefresh);
                    refreshed = true;
                } else if (!SearchBoxActivity.resumed3 && AppSettings.isSearchboxHintPending() && prev != null && SearchBoxActivity.hotWords.size() > 0
                        && !prev.equals(SearchBoxActivity.hotWordTexts.get(0).toString())) {
                    long t = SystemClock.uptimeMillis();
                    // This rate-limits the mark. With an interval of 60000 and lastEventTime
                    // 10000, only uptimeMillis of 70000 or later passes. The time is recorded even
                    // when searchbox-used is already false.
                    if (t - SearchBoxActivity.lastEventTime >= AppSettings.getSearchboxHintInterval()) {
                        SearchBoxActivity.lastEventTime = t;
                        if (AppSettings.isSearchboxUsed()) {
                            AppSettings.setSearchboxUsed(false);
                            SecondLevelMenu.setSearchButtonNewFlag(true);
                        }
                    }
                }
            }
        } else if (SearchBoxActivity.displayState == 0 && SearchBoxActivity.candidateView != null && SearchBoxActivity.candidateView.isShown()) {
            SearchBoxActivity.showCandidates(SearchBoxActivity.hotWordTexts, SearchBoxActivity.forceRefresh);
        }
        if (SearchBoxActivity.resumed3 && SearchBoxActivity.displayState == 0 && !SearchBoxActivity.hotSearchEnabled) {
        	// refreshed is set only on the path that redraws the strip, so every other outcome
        	// shows refresh_fail, including new words that arrive while the strip is hidden.
        	int msgId = refreshed ? R.string.refresh_success : R.string.refresh_fail;
        	UiUtils.showToast(ChocolateIME.appContext, SearchBoxActivity.instance.getResources().getString(msgId), 1000, Gravity.CENTER, 0, 0);
        }
    }
}
