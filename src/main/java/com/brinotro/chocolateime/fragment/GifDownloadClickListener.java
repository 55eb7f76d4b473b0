/*
 * Click handler for one GIF's download button that toggles its download. A URL already queued in
 * DownloadManager is cancelled; otherwise it is queued into public storage under the file name
 * GifManager derives from the URL. Status updates go to a new GifDownloadCallback built from this
 * listener.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util.StoragePaths;

/**
 * 下载GIF动画
 */
class GifDownloadClickListener implements View.OnClickListener {
    /**
     * Adapter index that the callback later uses to fetch the GifItem.
     */
    final int position;

    final String url;

    final ExpressionListFragment.ExpressionAdapter holder;

    GifDownloadClickListener(ExpressionListFragment.ExpressionAdapter holder, int position, String url) {
        this.holder = holder;
        this.position = position;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        StatusListener callback = new GifDownloadCallback(this);
        if (DownloadManager.getInstance().isQueued(url)) {
            DownloadManager.getInstance().cancelDownload(url, callback);
        } else {
            DownloadManager.getInstance().enqueueDownload(url, StoragePaths.getPublicStoragePath(),
                    GifManager.getFileName(url), "", "", 0L, false, false, false, callback);
        }
    }
}
