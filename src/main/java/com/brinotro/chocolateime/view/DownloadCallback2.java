/*
 * Handles the end of a theme download. Success moves straight on to applying the theme, failures
 * show a toast, and the downloading state is cleared in every case.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class DownloadCallback2 implements ResultCallback {

    final ThemeSelectionPopup2 popup;

    DownloadCallback2(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onResult(int code, AppException ex) {
        if (code == 0) {
            popup.applyCurrentTheme();
        } else if (code == 404) {
            // A 404 reports that the theme was not found. Code 50000 shows nothing, and other
            // codes put the numeric code into the failure message.
            UiUtils.showToastBottom(popup.activity,
                    popup.activity.getString(R.string.theme_selection_error_theme_not_found_format,
                            popup.theme.getName()),
                    Toast.LENGTH_SHORT);
        } else if (code != 50000) {
            UiUtils.showToastBottom(popup.activity,
                    popup.activity.getString(R.string.theme_selection_error_failed_to_download_format,
                            popup.theme.getName(), code),
                    Toast.LENGTH_SHORT);
        }
        // This is cleared after applyCurrentTheme, so on success applying and downloading are both
        // true for a moment.
        popup.downloading = false;
        popup.downloadProgress.setVisibility(View.GONE);
    }
}
