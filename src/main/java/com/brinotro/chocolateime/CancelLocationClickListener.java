/*
 * Click handler for the popup's cancel button: it only dismisses the LocationPopupWindow it was
 * built with.
 */
package com.brinotro.chocolateime;

import android.view.View;

/**
 * 取消地址按钮
 */
class CancelLocationClickListener implements View.OnClickListener {
	final LocationPopupWindow popup;
	
	CancelLocationClickListener(LocationPopupWindow _window){
		popup = _window;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}

}
