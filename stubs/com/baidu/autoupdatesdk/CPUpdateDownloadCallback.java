/* Stand-in for the Baidu auto-update SDK's download callback (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long received, long size);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String content);

    void onStop();
}
