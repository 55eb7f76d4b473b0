/*
 * Handles the result of applying a theme from ThemeSelectionPopup2. On success it closes the
 * popup, shows toasts about a changed sound or an animation the device can't play, and restarts
 * the demo. Most failures show a toast instead. The spinner is hidden whatever the code.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ApplyCallback implements ResultCallback {

    final ThemeSelectionPopup2 popup;

    ApplyCallback(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onResult(int code, AppException ex) {
        // This flag is cleared before dismiss() because the popup ignores dismiss() while applying
        // is true; in the other order, a successful apply would leave the popup open.
        popup.applying = false;
        if (code == 0) {
            popup.dismiss();
            // sound has been changed.
            if (popup.theme.getMusicType() != 0) {
                UiUtils.showToastBottom(popup.activity,
                        popup.activity.getString(R.string.theme_selection_sound_changed),
                        Toast.LENGTH_LONG);
            }

            // animation unsupported
            if (!UiUtils.isHoneycombOrLater() && popup.theme.hasAnimation()) {
                // The warning is only shown before Honeycomb, which matches OffsetDrawable.wrap
                // using the animated drawable only from Honeycomb on.
                UiUtils.showToastBottom(popup.activity,
                        popup.activity.getString(R.string.theme_selection_unsupported_animation),
                        Toast.LENGTH_LONG);
            }

            // restart demo.
            if (popup.activity instanceof ThemeBaseActivity) {
                ThemeBaseActivity activity = (ThemeBaseActivity) popup.activity;
                activity.setThemeName(popup.theme.getSignature());
                // The new signature is stored first, and only then is the demo hidden and shown
                // again.
                activity.onDemoHidden();
                activity.showDemo();
            }
        } else if (code != 50000){
            // Code 50000 shows nothing, and any other non-zero code shows a failure message that
            // names the theme.
            UiUtils.showToastBottom(popup.activity,
                    popup.activity.getString(R.string.theme_selection_error_failed_to_apply_format,
                            popup.theme.getDisplayName()),
                    Toast.LENGTH_SHORT);
        }
        popup.applyProgress.setVisibility(View.GONE);
    }
}
