/*
 * On a global layout it sets the static sFlag, unregisters activity.layoutListener from
 * selectText's tree observer and sends message 3, which CNModeHandler handles to size and fill the
 * grids.
 */
package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

	class CNLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		final CNInputModeActivity activity;

		CNLayoutListener(CNInputModeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			CNInputModeActivity.sFlag = true;
			activity.selectText.getViewTreeObserver().removeGlobalOnLayoutListener(activity.layoutListener);
			activity.handler.sendEmptyMessage(3);
		}
	}
