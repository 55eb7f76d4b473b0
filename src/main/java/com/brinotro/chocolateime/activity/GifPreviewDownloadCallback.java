/*
 * Receives download status for the previewed GIF and rebroadcasts it as progress through
 * GifManager. On call type 4098 it first saves the current GIF to public storage.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util.StoragePaths;

class GifPreviewDownloadCallback implements StatusListener {

    final GifPreviewActivity activity;

    GifPreviewDownloadCallback(GifPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(int callType, int downloadProgress, String[] message) {
        // Only call types 4097 and 4098 keep the progress they carry. Any other type is reported
        // as -1.
        if (callType != 4098 && callType != 4097) {
            downloadProgress = -1;
        }

        if (callType == 4098) {
            // The target path is the public storage path followed by the file name GifManager
            // derives from the activity's gifUrl.
            String filePath = StoragePaths.getPublicStoragePath() + GifManager.getFileName(activity.gifUrl);
            boolean genRet = GifManager.getInstance().downloadGif(filePath, GifManager.currentGif);
            if (!genRet) {
                // A failed save turns the final report into -1.
                downloadProgress = -1;
            }
        }


        // message must hold at least one element, because its first entry is always sent with the
        // progress.
        GifManager.sendProgressBroadcast(downloadProgress, message[0]);
    }
}
