/*
 * Handles positive-button clicks: dismisses the dialog first, then, if a listener was given, calls
 * it with the dialog and DialogInterface.BUTTON_POSITIVE (-1).
 */
package com.brinotro.chocolateime;

import android.view.View;

class DialogButtonListener implements android.view.View.OnClickListener {

	DialogButtonListener(CustomDialog customDialog, android.content.DialogInterface.OnClickListener clicker)
	{
		this.dialog = customDialog;
		this.listener = clicker;
	}

	public void onClick(View view)
	{
		this.dialog.dismiss();
		if (this.listener != null)
			this.listener.onClick(this.dialog, -1);
	}

	final CustomDialog dialog;
	final android.content.DialogInterface.OnClickListener listener;
}
