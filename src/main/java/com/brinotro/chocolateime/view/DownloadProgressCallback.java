/*
 * Feeds download progress into the popup's bar, whose maximum setDownloadingState sets to 100, so
 * the values count as percentages.
 */
package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.net.request.ApiRequest.ProgressListener;

class DownloadProgressCallback implements ProgressListener {

    final ThemeSelectionPopup2 popup;

    DownloadProgressCallback(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onProgress(int value) {
        popup.downloadProgress.setProgress(value);
    }
}
