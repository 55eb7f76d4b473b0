/*
 * Cancel button of the progress dialog: drops the pending delayed check, marks the update
 * cancelled so late results are ignored, and closes the dialog.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

class CancelClickListener implements  DialogInterface.OnClickListener {
	final AppUpdater updater;

	CancelClickListener(AppUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		updater.handler.removeMessages(0);
		updater.cancelUpdate();
		dialog.dismiss();
	}
}
