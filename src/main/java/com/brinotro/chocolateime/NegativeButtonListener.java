/*
 * Reports a negative-button click to the listener, if any, as DialogInterface.BUTTON_NEGATIVE
 * (-2); unlike the positive listener it leaves the dialog open.
 */
package com.brinotro.chocolateime;

import android.view.View;

class NegativeButtonListener implements android.view.View.OnClickListener {

	NegativeButtonListener(CustomDialog customDialog, android.content.DialogInterface.OnClickListener clicker)
	{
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
