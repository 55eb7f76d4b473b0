package com.brinotro.chocolateime.cloudword;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

	final Downloader downloader;

	DownloadHandler(Downloader downloader) {
		this.downloader = downloader;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4102:
			// server did not respond in time
			try {
				downloader.connection.disconnect();
				downloader.reportState(4102, -1);
			} catch (Exception e) {

			}
			break;
		case 4103:
			// no bytes arrived for too long: stop the transfer thread
			downloader.downloadThread.setCancelled(true);
			break;
		default:
			break;
		}
	}

}
