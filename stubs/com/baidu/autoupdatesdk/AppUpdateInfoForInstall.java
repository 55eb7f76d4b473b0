/*
 * Stand-in for the Baidu auto-update SDK's already-downloaded update (see BDAutoUpdateSDK). The
 * stand-in's check never reports one.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private String installPath;
    private String appSName;
    private String appVersionName;
    private String appChangeLog;

    public String getInstallPath() {
        return installPath;
    }

    public String getAppSName() {
        return appSName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
