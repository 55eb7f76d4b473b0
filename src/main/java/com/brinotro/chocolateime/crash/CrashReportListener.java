package com.brinotro.chocolateime.crash;

import android.content.DialogInterface;

import com.brinotro.chocolateime.net.request.ErrorLogSender;
import com.brinotro.chocolateime.util2.UiUtils;

import java.util.Date;

/**
 * Sends the crash's stack trace to the log server, then closes the crash dialog and ends the
 * process. The dialog runs on CrashReportThread's looper, so the upload may block here.
 */
class CrashReportListener implements DialogInterface.OnClickListener {

	final CrashHandler crashHandler;
	final String stackTrace;

	CrashReportListener(CrashHandler crashHandler, String stackTrace) {
		this.crashHandler = crashHandler;
		this.stackTrace = stackTrace;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ErrorLogSender sender = ErrorLogSender.getInstance();
		try {
			sender.send(sender.buildReport(stackTrace, UiUtils.getAppVersionString(),
					UiUtils.getDeviceModel(), UiUtils.getAndroidVersionName(UiUtils.getSdkVersion(), true),
					new Date()));
		} catch (RuntimeException e) {
			// Without a connection the report is lost; the process ends all the same.
		}
		crashHandler.dialog.dismiss();
		crashHandler.killProcess();
	}

}
