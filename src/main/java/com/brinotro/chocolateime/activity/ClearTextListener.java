/*
 * Click handler that empties SearchBoxActivity's search field by setting its text to the empty
 * string.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ClearTextListener implements View.OnClickListener {
    final SearchBoxActivity activity;

    ClearTextListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchEditText.setText("");
    }
}
