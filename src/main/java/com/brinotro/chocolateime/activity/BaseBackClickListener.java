/*
 * Makes a view click behave like the back key by calling the activity's onBackPressed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class BaseBackClickListener implements View.OnClickListener {

    final BaseActivity activity;

    BaseBackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
