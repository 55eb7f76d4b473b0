/*
 * Receiver that turns the manager's scene-word broadcasts into notifications and, for the
 * downloading action, starts the download. SceneWordManager.toggleReceiver registers it for
 * exactly the four actions checked here.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {

    final SceneWordManager parent;

    DownloadReceiver(SceneWordManager parent) {
        this.parent = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch maps one broadcast action to a showNotification status.
        if (intent.getAction().equals(
                SceneWordManager.CLICK_DOWNLOAD_ACTION)) {
            parent.showNotification(SceneWordManager.ACTION_CLICK);
        } else if (intent.getAction().equals(
                SceneWordManager.DOWNLOADING_ACTION)) {
            parent.showNotification(SceneWordManager.ACTION_DOWNLOADING);
            // Tapping the click-to-download notification broadcasts DOWNLOADING_ACTION, so this
            // starts the real download in silent mode. Its outcome comes back as the success or
            // fail broadcast.
            parent.requestScene(SceneWordManager.ACTION_DOWNLOADING, true);
        } else if (intent.getAction().equals(
                SceneWordManager.DOWNLOAD_SUCCESS_ACTION)) {
            parent.showNotification(SceneWordManager.ACTION_SUCCESS);
        } else if (intent.getAction().equals(
                SceneWordManager.DOWNLOAD_FAIL_ACTION)) {
            // Status 3 selects the download-failed text in showNotification.
            parent.showNotification(3);
        }        
    }
    
}
