/*
 * Forwards share-popup events to SharingBaseActivity. Showing the popup marks the share item
 * clicked, and dismissal stores the forced flag as that state. State codes 1 to 4 map to the
 * setup, ready, reset and finish hooks; other codes and the extra string are ignored.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.util2.ShareHelper;
import com.brinotro.chocolateime.view.ShareBoardPopup;

class SharingCallback implements ShareHelper.ShareCallback {
    final SharingBaseActivity activity;

    SharingCallback(SharingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(ShareBoardPopup popup) {
        activity.markShareItemClicked();
    }

    @Override
    public void onDismiss(ShareBoardPopup popup, boolean forced) {
        activity.setShareItemClicked(forced);
    }

    @Override
    public void onStateChanged(int state, String extra) {
        switch (state) {
        case 1:
            activity.onShareSetup();
            break;
        case 2:
            activity.onShareReady();
            break;
        case 3:
            activity.onShareReset();
            break;
        case 4:
            activity.onShareFinish();
            break;
        }
    }
}
