/*
 * Turns system broadcasts into callbacks. register() attaches one inner receiver with a
 * caller-supplied IntentFilter, so which events arrive depends on that filter.
 * ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" or "recentapps" goes to HomeKeyCallback, and
 * ACTION_SCREEN_OFF goes to ScreenOffListener. Both listeners are read at delivery time, so they
 * can be set before or after register().
 */
package com.brinotro.chocolateime.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemKeyObserver {
	
	private Context context;
	private IntentFilter filter;
	private HomeKeyBroadcastReceiver homeKeyReceiver;
	private HomeKeyCallback callback;
	private ScreenOffListener screenOffListener;
	
	public SystemKeyObserver(Context context) {
		this.context = context;
	}

	public void register(IntentFilter filter) {
		this.filter = filter;
		homeKeyReceiver = new HomeKeyBroadcastReceiver();
		context.registerReceiver(homeKeyReceiver, this.filter);
	}

	public void unregister() {
		if (homeKeyReceiver != null) {
			context.unregisterReceiver(homeKeyReceiver);
		}
	}
	
	public void setCallback(HomeKeyCallback callback) {
		this.callback = callback;
	}
	
	public void setScreenOffListener(ScreenOffListener l) {
		screenOffListener = l;
	}
	
	public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS; any other reason, a missing
		 * reason, or an unset callback is ignored.
		 */
		final String reasonKey = "reason";
		final String homeReason = "homekey";
		final String recentReason = "recentapps";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null && callback != null) {
					if (reason.equals(homeReason)) {
						callback.onHomeKey();
					} else if(reason.equals(recentReason)) {
						callback.onRecentApps();
					}
				}
			} else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				// This path has no null check, so a filter that includes ACTION_SCREEN_OFF needs
				// setScreenOffListener called first.
				screenOffListener.onScreenOff();
			}
		}
	}
	
	public interface HomeKeyCallback {
		void onHomeKey();
		void onRecentApps();
	}
	
	public interface ScreenOffListener {
		void onScreenOff();
	}
	
}
