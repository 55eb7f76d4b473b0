/*
 * Serves the setPositiveButton overload that takes a visibility: a click reports -2,
 * DialogInterface.BUTTON_NEGATIVE, to the listener if present, and the dialog stays open.
 */
package com.brinotro.chocolateime;

import android.view.View;

class SingleButtonListener implements android.view.View.OnClickListener {

	SingleButtonListener(CustomDialog customDialog, android.content.DialogInterface.OnClickListener clicker) {
		this.dialog = customDialog;
		this.listener = clicker;
	}

	public void onClick(View view)
	{
		if (this.listener != null)
			this.listener.onClick(this.dialog, -2);
	}

	final CustomDialog dialog;
	final android.content.DialogInterface.OnClickListener listener;
}
