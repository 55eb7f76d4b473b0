/*
 * Listens for Wi-Fi state broadcasts. When Wi-Fi becomes enabled and
 * LatinIME.shouldCollectMacAddress() allows it, it reads the MAC address from WifiManager, hands
 * it to the WifiStateCallback given at construction, and then unregisters itself from the
 * delivering context.
 */
package com.brinotro.chocolateime.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brinotro.chocolateime.LatinIME;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

	/**
	 * Set only by the constructor and called directly in onReceive, so it must be non-null.
	 */
	private WifiStateCallback callback;
	
	public NetworkConnectChangedReceiver(WifiStateCallback c) {
		callback = c;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as 0, which is not WIFI_STATE_ENABLED and so falls to the
            // default branch.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
            	// Locking on the class object makes the check, read and unregister run as one step
            	// across every instance of this receiver.
            	synchronized(NetworkConnectChangedReceiver.class){
            		if(LatinIME.shouldCollectMacAddress()) {
	            		WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	            		WifiInfo wfInfo = wfManager.getConnectionInfo();
	            		String macAddr = wfInfo.getMacAddress();
	                    callback.onMacAddressReceived(macAddr);
	                    // unregisterReceiver throws if this receiver is not registered on that
	                    // context; the empty catch swallows that.
	                    try {
							context.unregisterReceiver(this);//仅在第一次开wifi时取到mac地址
						} catch(Exception ex) {}
            		}
            	}
                break;

            default:
            	break;
            }
        }
    }
    
    public interface WifiStateCallback {
    	void onWifiConnected();
    	void onMacAddressReceived(String mac);
    }
    
}
