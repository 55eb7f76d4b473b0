/*
 * Button handler that dismisses the dialog it was built with, held together with the sound list
 * fragment that created it.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

import com.brinotro.chocolateime.CustomDialog;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final CustomDialog dialog;
	final SoundListFragment fragment;
	CloseDialogListener(SoundListFragment parent, CustomDialog dialog) {
		fragment = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
