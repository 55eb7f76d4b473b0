/*
 * Wraps a screen-off receiver. register() builds an ACTION_SCREEN_OFF filter and registers an
 * inner receiver on the stored context, that receiver forwards each event to the ScreenOffCallback
 * set through setCallback, and unregister() removes it.
 */
package com.brinotro.chocolateime.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PowerKeyObserver {

	private Context context;
	private IntentFilter filter;
	private PowerKeyBroadcastReceiver receiver;
	private ScreenOffCallback callback;
	
	public PowerKeyObserver(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a new receiver and overwrites the field, so unregister() only removes the
	 * most recent one.
	 */
	public void register() {
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		receiver = new PowerKeyBroadcastReceiver();
		context.registerReceiver(receiver, filter);
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
	
	public void setCallback(ScreenOffCallback callback) {
		this.callback = callback;
	}
	 
	public interface ScreenOffCallback {
		void onScreenOff();
	}
	
	public class PowerKeyBroadcastReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// callback is read at delivery time, so setCallback may come after register() but
				// must come before the first screen-off.
				callback.onScreenOff();
			}
		}
	}
}
