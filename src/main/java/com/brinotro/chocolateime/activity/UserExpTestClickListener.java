/*
 * Click handler on a test screen that starts a new UserExpTestTask with no arguments on every
 * click, so each press runs its own task.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class UserExpTestClickListener implements View.OnClickListener {
    final UserExpCollectorTestActivity activity;

    UserExpTestClickListener(UserExpCollectorTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new UserExpTestTask(this).execute(new Void[0]);
    }
}
