/*
 * Click handler for the crash dialog's negative button in both modes: closes the CrashHandler
 * dialog, then kills the app process.
 */
package com.brinotro.chocolateime.crash;

import android.content.DialogInterface;

class CrashExitListener implements DialogInterface.OnClickListener {

	final CrashHandler crashHandler;

	CrashExitListener(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		crashHandler.dialog.dismiss();
		crashHandler.killProcess();
	}

}
