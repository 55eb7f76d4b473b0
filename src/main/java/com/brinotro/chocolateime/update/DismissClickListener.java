/*
 * Closes the update dialog only, leaving the cached update in place so showAvailableUpdate can
 * offer it again.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final AppUpdater updater;

	DismissClickListener(AppUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
