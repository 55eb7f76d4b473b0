/*
 * Download button listener that starts AppUpdater's download with the stored info; the info must
 * be an AppUpdateInfo, since the click casts it.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

import com.baidu.autoupdatesdk.AppUpdateInfo;

/**
 * 开始下载应用
 * 
 */

class UpdateInfoClickListener implements DialogInterface.OnClickListener {
    final AppUpdater owner;
    final Object info;
    
    UpdateInfoClickListener(AppUpdater owner, final Object info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startDownload((AppUpdateInfo) info);
    }
}
