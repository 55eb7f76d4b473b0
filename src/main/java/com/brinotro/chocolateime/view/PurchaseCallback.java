/*
 * Handles the shop purchase result for ThemeSelectionPopup2. While the popup is still showing,
 * codes 0 and 732 mark the theme bought and continue into the download, 731 stays silent, and
 * other codes show a retry toast. A popup that is no longer showing only gets its flag cleared.
 */
package com.brinotro.chocolateime.view;

import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class PurchaseCallback implements ResultCallback {

    final ThemeSelectionPopup2 popup;

    PurchaseCallback(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onResult(int code, AppException ex) {
        // Cleared first so the popup can be dismissed again whatever the outcome.
        popup.buying = false;
        if (popup.isShowing()) {
            if (code == 0 || code == 732) {
                popup.theme.setBought(true);
                popup.onPurchaseSuccess();
            } else if (code != 731) {
                UiUtils.showToastBottom(popup.activity,
                        popup.activity.getString(R.string.buy_dialog_alert_failed_retry),
                        Toast.LENGTH_LONG);
            }
        }
    }
}
