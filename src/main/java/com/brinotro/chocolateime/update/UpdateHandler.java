/*
 * Runs AppUpdater's delayed work on the looper of the thread that created it. Message 0 starts the
 * SDK check, and message 1 shows the cached update dialog again.
 */
package com.brinotro.chocolateime.update;

import android.os.Handler;
import android.os.Message;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

class UpdateHandler extends Handler {
	final AppUpdater updater;

	UpdateHandler(AppUpdater updater) {
		super();
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			BDAutoUpdateSDK.cpUpdateCheck(AppUpdater.appContext, updater.new CheckUpdateCallback());
			break;
		case 1:
			updater.showAvailableUpdate(0);//已过消息的延时
			break;
		}
	}
}
