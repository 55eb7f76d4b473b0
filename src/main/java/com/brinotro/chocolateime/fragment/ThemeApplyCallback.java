/*
 * Result callback for the theme load task that passes the outcome on to showThemes.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class ThemeApplyCallback implements ProtocolRunner.ResultCallback{
    final ThemeSelectionFragment fragment;

    ThemeApplyCallback(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public void onResult(int resultCode, AppException exception) {
        // Success shows the task's themes. Code 50000 shows none with the error flag false, and
        // other codes show none with the flag true. loadTask is cleared afterwards.
        switch(resultCode) {
        case 0:
            fragment.showThemes(fragment.loadTask.getThemes(), false);
            break;
        case 50000:
            fragment.showThemes(null, false);
            break;
        default:
            fragment.showThemes(null, true);
            break;
        }
        fragment.loadTask = null;
    }
}
