/*
 * Handles a tap on a custom-word row. It first hides the soft keyboard tied to the input field's
 * window, then toggles the expansion of the tapped position in the activity.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

class CustomWordItemClickListener implements AdapterView.OnItemClickListener {

        CustomWordItemClickListener(CustomWordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 选择当前词
            activity.inputMethodManager.hideSoftInputFromWindow(
                    activity.inputEdit.getWindowToken(), 0);
            activity.toggleItemExpansion(position);
        }

        final CustomWordActivity activity;
    }
