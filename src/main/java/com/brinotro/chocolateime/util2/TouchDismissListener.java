/*
 * On any touch, cancels the pending dismiss messages and closes the popup at once, leaving the
 * event unconsumed.
 */
package com.brinotro.chocolateime.util2;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// touch will dismiss popupwindow at once
		UiUtils.handler.removeMessages(1);
		UiUtils.handler.removeMessages(2);
		UiUtils.dismissPopup();
		return false;
	}
}
