/*
 * Download status listener for one GIF in the online expression list. It turns each status into a
 * progress value, hands a finished file to GifManager, and broadcasts the progress keyed by the
 * GIF URL so the list can update.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.util.StoragePaths;

class GifDownloadCallback implements StatusListener{
    final GifDownloadClickListener request;

    GifDownloadCallback(GifDownloadClickListener request) {
        this.request = request;
    }

    @Override
    public void onStatus(int result, int progress, String[] params) {
        int status;
        // Results 4097 and 4098 pass the reported progress through unchanged; any other result
        // becomes -1, the failure value.
        if (result == 4098 || result == 4097) {
            status = progress;
        } else {
            status = -1;
        }

        // 下载完成后加入表情列表
        if (result == 4098) {
            String gifFileName = GifManager.getFileName(String
                    .valueOf(params[0]));
            String gifPath = StoragePaths.getPublicStoragePath() + gifFileName;
            GifList.GifItem item = (GifList.GifItem) request.holder.fragment.adapter.getItem(request.position);
            if (!GifManager.getInstance().downloadGif(gifPath, item)) {
                status = -1;
            }
        }
        GifManager.sendProgressBroadcast(status, params[0]);
    }
}
