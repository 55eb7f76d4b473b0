/*
 * Click handler that asks the rank activity to request its rank data again and does nothing else.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class LairInputRankActionListener implements View.OnClickListener {
    final LairInputRankActivity activity;

    LairInputRankActionListener(LairInputRankActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.requestRankData();
    }
}
