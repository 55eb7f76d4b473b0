/*
 * Home-key callback for UserHelpActivity: pressing Home dismisses its popups, while the
 * recent-apps callback is empty and changes nothing.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;

    class HelpKeyListener implements SystemKeyObserver.HomeKeyCallback {

        final UserHelpActivity activity;

        HelpKeyListener(UserHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHomeKey() {
            activity.dismissPopups();
        }

        @Override
        public void onRecentApps() {
        }
    }
