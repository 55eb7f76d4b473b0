/*
 * Runs the crash report away from the crashing thread. It trims and writes the log, sends
 * reportText through MobclickAgent.reportError, and uploads the trace with ErrorLogSender on
 * Wi-Fi. It then shows the crash dialog or kills the process; any throwable along the way also
 * kills it.
 */
package com.brinotro.chocolateime.crash;

import android.os.Looper;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.net.request.ErrorLogSender;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

class CrashReportThread extends Thread {
	
	final CrashHandler crashHandler;
	final Throwable throwable;
	
	CrashReportThread(CrashHandler crashHandler, Throwable throwable) {
		this.crashHandler = crashHandler;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		try {
			// Preparing a Looper here lets the dialog be built and shown from this background
			// thread, and Looper.loop() keeps the thread running to serve it.
			Looper.prepare();
			crashHandler.trimLogFiles();
			crashHandler.saveCrashLog(throwable);
			MobclickAgent.reportError(crashHandler.context, crashHandler.reportText);
			if(NetworkState.isWifi()) {
				ErrorLogSender sender = ErrorLogSender.getInstance();
				sender.send(sender.buildReport(crashHandler.stackTraceToString(throwable),
						UiUtils.getAppVersionString(), UiUtils.getDeviceModel(), 
						UiUtils.getAndroidVersionName(UiUtils.getSdkVersion(), true), new Date()));
			}
			if (LatinIME.showCrashDialog) {
				crashHandler.showDialog(crashHandler.stackTraceToString(throwable), true);
			} else {
				crashHandler.killProcess();
			}
			Looper.loop();
		} catch(Throwable t){
			crashHandler.killProcess();
		}
		
	}
}
