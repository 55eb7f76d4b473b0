/*
 * Negative-button handler for the download confirmation dialog; it only dismisses the CustomDialog
 * it was built with and ignores the click arguments.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.CustomDialog;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final ThemeSelectionPopup outer;
	final CustomDialog dialog;

	DialogDismissListener(ThemeSelectionPopup outer, CustomDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog1, int which) {
		dialog.dismiss();
	}
}
