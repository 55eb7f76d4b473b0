package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Closes the transient messages UiUtils shows over the keyboard: its shared popup, which carries
 * either a notification or a hint, and its toast.
 */
public class PopupHelper {

    /**
     * Closes the shared popup, whichever message it shows.
     */
    public static void dismiss() {
        UiUtils.dismissPopup();
    }

    /**
     * Closes the shared popup only while it shows the hint, leaving a notification up.
     */
    public static void dismissHint() {
        if (UiUtils.popupWindow != null && UiUtils.hintView != null
                && UiUtils.popupWindow.getContentView() == UiUtils.hintView) {
            UiUtils.dismissPopup();
        }
    }

    /**
     * Closes the shared popup and cancels the toast.
     */
    public static void dismissAll() {
        UiUtils.dismissPopup();
        if (UiUtils.toast != null) {
            UiUtils.toast.cancel();
        }
    }

    /**
     * A touch on the keyboard answers the hint, so the hint goes.
     */
    public static void onTouchDown() {
        dismissHint();
    }
}
