/* Stand-in for the Baidu auto-update SDK's update description (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private String appPackage;
    private String appSname;
    private String appVersionName;
    private int appVersionCode;
    private String appChangeLog;
    private String appUrl;
    private long appSize;
    private String appPath;
    /** The stand-in's updates carry no checksum. */
    private String appMd5;

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppSname() {
        return appSname;
    }

    public void setAppSname(String appSname) {
        this.appSname = appSname;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public void setAppChangeLog(String appChangeLog) {
        this.appChangeLog = appChangeLog;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppMd5() {
        return appMd5;
    }
}
