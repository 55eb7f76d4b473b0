/*
 * Holds a device's id, model and brand strings, all starting empty, and saves a joined form of
 * them. register passes this object and a callback to DeviceIdHelper.loadDeviceInfo. applyInfo
 * parses such a joined string back into the fields.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.DeviceIdHelper;
import com.brinotro.chocolateime.util2.FileUtils;

public class DeviceInfo {
    private String deviceId = "";
    private String brand = "";
    private String model = "";

    public void register() {
        DeviceIdHelper.loadDeviceInfo(this, ChocolateIME.appContext, new DeviceInfoCallback(this));
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Only this setter saves anything, writing the joined string to the "device_id" setting
        // and to a DeviceInfo file in public storage; setBrand and setModel do not save on their
        // own.
        AppSettings.putString("device_id", this.buildDeviceInfo());
        FileUtils.writeStringToFile(StoragePaths.getPublicStoragePath() + "DeviceInfo", this.buildDeviceInfo());
    }

    public void applyInfo(String text) {
        DeviceIdHelper.splitParts(this, text);
    }

    public String buildDeviceInfo() {
        return DeviceIdHelper.joinParts(this.deviceId, this.model, this.brand);
    }
}
