/*
 * Button handler that dismisses the dialog it was built with, the one shown after a sound purchase
 * succeeds.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

import com.brinotro.chocolateime.CustomDialog;

class CloseBuyDialogListener implements DialogInterface.OnClickListener {
	final CustomDialog dialog;
	final BuyResultCallback parent;
	CloseBuyDialogListener(BuyResultCallback parent, CustomDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the stored dialog, not the interface passed in.
		this.dialog.dismiss();
	}
}
