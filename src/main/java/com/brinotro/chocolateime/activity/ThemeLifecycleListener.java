/*
 * Keyboard visibility listener that closes the theme demo when the IME hides; the IME showing
 * triggers nothing.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.LatinIME;

class ThemeLifecycleListener implements LatinIME.LatinIMEListener {
    final ThemeBaseActivity activity;

    ThemeLifecycleListener(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImeHide(LatinIME ime) {
        this.activity.dismissDemo();
    }

    @Override
    public void onImeShow(LatinIME ime) {
    }
}
