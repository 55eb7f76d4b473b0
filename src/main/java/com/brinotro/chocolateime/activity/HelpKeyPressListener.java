/*
 * Screen-off callback for UserHelpActivity that calls dismissPopups each time the observer reports
 * the screen turning off.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;

    class HelpKeyPressListener implements SystemKeyObserver.ScreenOffListener {

        final UserHelpActivity activity;

        HelpKeyPressListener(UserHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScreenOff() {
            activity.dismissPopups();
        }
    }
