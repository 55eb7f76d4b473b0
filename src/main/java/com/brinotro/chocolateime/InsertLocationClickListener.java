/*
 * Click handler for the insert button: dismisses the popup, then passes its address text to the
 * popup's LatinIME insertText.
 */
package com.brinotro.chocolateime;

import android.view.View;

class InsertLocationClickListener implements View.OnClickListener {
	final LocationPopupWindow popup;
	
	InsertLocationClickListener(LocationPopupWindow _window){
		popup = _window;
	}
	@Override
	public void onClick(View v) {
		popup.dismiss();
		popup.latinIme.insertText((CharSequence) popup.locationText);
	}

}
