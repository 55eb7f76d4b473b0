/*
 * Receives network callbacks for a DeviceInfo: a reported MAC address is encoded through DeviceId
 * and stored as the device's brand, and Wi-Fi connection events are ignored.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.broadcastreceiver.NetworkConnectChangedReceiver.WifiStateCallback;
import com.brinotro.chocolateime.util.DeviceId;

class DeviceInfoCallback implements WifiStateCallback {
    final DeviceInfo deviceInfo;

    DeviceInfoCallback(final DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onMacAddressReceived(final String mac) {
        this.deviceInfo.setBrand(DeviceId.getInstance().encode(mac));
    }

    @Override
    public void onWifiConnected() {
    }
}
