/*
 * Install button listener: on click it reads the APK path saved under the download_apk_file_path
 * setting, or an empty string if none is stored, and hands it to AppUpdater.installApk.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

/**
 * 开始安装应用
 * 
 */
class InstallApkClickListener implements DialogInterface.OnClickListener {
    final AppUpdater owner;
    
    InstallApkClickListener(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String apkPath = AppSettings.getString("download_apk_file_path",
                "");
        owner.installApk(apkPath);
    }
}
