/*
 * Click handler that switches the search box views. From suggestions (state 1) it returns to hot
 * words. In the hot-word state 0 it hides or shows the soft keyboard depending on
 * hotSearchEnabled, flips that flag, and redraws.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ToggleInputListener implements View.OnClickListener {
    final SearchBoxActivity activity;

    ToggleInputListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SearchBoxActivity.displayState == 1) {
            activity.setDisplayState(0);
        } else if (SearchBoxActivity.displayState == 0) {
            // pendingLoad is set before the keyboard changes so that SearchLayoutListener does not
            // overwrite the flipped flag from the keyboard state. Message 1 to the handler clears
            // it after the redraw.
            SearchBoxActivity.pendingLoad = true;
            if (SearchBoxActivity.hotSearchEnabled) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.searchEditText
                        .getWindowToken(), 0);
            } else {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.searchEditText, 0);
            }
            SearchBoxActivity.hotSearchEnabled = !SearchBoxActivity.hotSearchEnabled;
            activity.setDisplayState(SearchBoxActivity.displayState);
            SearchBoxActivity.showCandidates(null, true);
            SearchBoxActivity.handler.sendEmptyMessage(1);
        }
    }
}
