/*
 * Handles message 1000 by sending UsrExpCollector's waiting broadcast and claiming the message;
 * other messages are left unhandled.
 */
package com.brinotro.chocolateime.util2;

import android.os.Handler;
import android.os.Message;

final class FlushMessageCallback implements Handler.Callback {
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		
		if (msg.what == 1000) {
			UsrExpCollector.sendWaitingBroadcast();
			result = true;
		}
		
		return result;
	}
}
