package com.brinotro.chocolateime.util2;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // dismiss the popup
			UiUtils.dismissPopup();
			break;
		case 2: // dismiss the popup after the delay carried in msg.obj
			Long delay = (Long) msg.obj;
			UiUtils.handler.sendMessageDelayed(UiUtils.handler
					.obtainMessage(1), delay);
			break;
		case 3: // hide the toast
			if (UiUtils.toast != null) {
				try {
					UiUtils.toast.cancel();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
