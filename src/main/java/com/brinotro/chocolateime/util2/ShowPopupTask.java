/*
 * Shows the toast text and duration pending in UiUtils immediately, centered at the bottom and
 * raised by TOAST_BOTTOM_OFFSET.
 */
package com.brinotro.chocolateime.util2;

import android.view.Gravity;

import com.brinotro.chocolateime.ChocolateIME;

final class ShowPopupTask implements Runnable {
	@Override
	public void run() {
		UiUtils.showToastNow(ChocolateIME.appContext, UiUtils.pendingToastText,
				UiUtils.pendingToastDuration, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,
				0, UiUtils.TOAST_BOTTOM_OFFSET);
	}
}
