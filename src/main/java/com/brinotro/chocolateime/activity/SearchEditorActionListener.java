/*
 * Keyboard action handler for the search field that runs finishWithSearch on the search action
 * when the field holds text.
 */
package com.brinotro.chocolateime.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchBoxActivity activity;

    SearchEditorActionListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.finishWithSearch((EditText) v);
        }
        // Returning true for every action marks it handled, so other actions and empty searches
        // are consumed without effect.
        return true;
    }
}
