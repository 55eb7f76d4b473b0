/*
 * Search button handler that hands the search field to finishWithSearch; unlike
 * SearchEditorActionListener, it does not check for empty text here.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final SearchBoxActivity activity;

    SearchClickListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithSearch(activity.searchEditText);
    }
}
