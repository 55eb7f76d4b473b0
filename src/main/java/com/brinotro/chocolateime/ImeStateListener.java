/*
 * On location states 0 and 1, removes any queued message 20 and sends a fresh one, so only one is
 * pending. Other states are ignored.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.state.LocationService;

class ImeStateListener implements LocationService.LocationStatusListener {
    final LatinIME ime;

    ImeStateListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onStageChanged(int state) {
        if (state == 0 || state == 1) {
            ime.handler.removeMessages(20);
            ime.handler.sendMessage(ime.handler.obtainMessage(20));
        }
    }
}
