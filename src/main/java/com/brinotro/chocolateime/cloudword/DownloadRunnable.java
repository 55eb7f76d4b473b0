/*
 * Runs one Downloader's blocking startDownload on a worker thread; any throwable removes its URL
 * from DownloadManager's active set and is logged.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.util.FileLogger;

class DownloadRunnable implements Runnable{
	final Downloader downloader;
	DownloadRunnable(Downloader downloader) {
		this.downloader = downloader;
	}
	public void run() {
		try {
			downloader.startDownload();
		} catch (Throwable e) {
			DownloadManager.getInstance().removeActive(downloader.url);
			FileLogger.logVerbose("downloader start Exception : ", e.toString());
		}	
	}
}
