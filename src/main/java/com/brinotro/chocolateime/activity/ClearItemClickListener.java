/*
 * Handles a tap on a row of the clear-data list: passes the position to access$3400, refreshes the
 * clear button, then redraws the list.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

    class ClearItemClickListener implements AdapterView.OnItemClickListener {

        final ClearUserDataAndCache cache;

        ClearItemClickListener(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ClearUserDataAndCache.access$3400(cache, position);
            cache.updateClearButton();
            // listAdapter may be null, in which case only the button is refreshed.
            if (cache.listAdapter != null) {
                cache.listAdapter.notifyDataSetChanged();
            }
        }
    }
