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
		// Passes a null dialog and uses the row position as the which argument.
		this.dialog.itemListener.onClick(null, pos);
	}

	final CustomDialog dialog;
}
