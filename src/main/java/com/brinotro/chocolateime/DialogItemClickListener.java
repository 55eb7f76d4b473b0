package com.brinotro.chocolateime;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	DialogItemClickListener(CustomDialog customDialog)
	{
		this.dialog = customDialog;
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int pos, long l)
	{
		// Passes the dialog and uses the row position as the which argument.
		this.dialog.itemListener.onClick(this.dialog, pos);
	}

	final CustomDialog dialog;
}
