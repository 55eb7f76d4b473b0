/*
 * Button handler that closes the sound list's confirmation dialog by dismissing the fragment's
 * current confirmDialog.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

class CloseSoundDialogListener implements DialogInterface.OnClickListener {
	final SoundListFragment fragment;
	CloseSoundDialogListener(SoundListFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.confirmDialog.dismiss();
	}
}
