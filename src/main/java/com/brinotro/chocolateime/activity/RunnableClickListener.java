/*
 * Click handler that runs the Runnable given at construction on each click, on the thread
 * delivering the click; the activity is only stored.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

    class RunnableClickListener implements View.OnClickListener {

        RunnableClickListener(UserExpCollectorTestActivity activity, Runnable r) {
            this.activity = activity;
            action = r;
        }

        @Override
        public void onClick(View v) {
            action.run();
        }

        final UserExpCollectorTestActivity activity;
        final Runnable action;
    }
