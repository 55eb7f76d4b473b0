/*
 * Click listener on the my-points screen that opens the points detail screen with a plain intent
 * carrying no extras.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;

class MyPointsDetailClickListener implements View.OnClickListener {

    final MyPointsActivity activity;

    MyPointsDetailClickListener(MyPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LairPointsDetailActivity.class);
        activity.startActivity(intent);
    }
}
