/*
 * On message 3, sent by CNLayoutListener, it dismisses any showing dialog and works out
 * pendingHeight from the display size minus the covered bottom height. It then fills the Chinese
 * and English grids, switches to theme mode, or finishes the activity, in that order of
 * preference.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.util2.UiUtils;

	class CNModeHandler extends Handler {

		final CNInputModeActivity activity;

		CNModeHandler(CNInputModeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3: {
					if (activity.dialog != null && activity.dialog.isShowing()) {
						activity.dialog.dismiss();
					}
                    activity.selectedIndex = UiUtils.getBottomCoveredHeight(activity.context, activity.nextText);
					// Index 1 of getDisplaySize goes to screenWidth and index 0 to screenHeight;
					// the covered height is then taken from screenWidth, so {1080, 1920} with 120
					// covered gives screenWidth 1800 and screenHeight 1080.
					activity.screenWidth = UiUtils.getDisplaySize(activity.context)[1];
					activity.screenHeight = UiUtils.getDisplaySize(activity.context)[0];
					activity.screenWidth = activity.screenWidth - activity.selectedIndex;

					/**
					 * 删除虚拟按键的高度
					 */
					if (UiUtils.isPortrait(activity.context)) {
						// Portrait keeps the smaller value and landscape the larger, so the
						// example above gives 1080 in portrait and 1800 in landscape.
						activity.pendingHeight = Math.min(activity.screenWidth, activity.screenHeight);
					} else {
						activity.pendingHeight = Math.max(activity.screenWidth, activity.screenHeight);

					}

					// access$3500 and access$4400 run before each adapter is built; enGrid may be
					// null, so only the Chinese grid is set unconditionally.
					if (activity.hasCnMode) {
						CNInputModeActivity.access$3500(activity, 0);
						activity.cnAdapter = activity.new ModeAdapter(activity.cnItems);
						activity.cnGrid.setAdapter(activity.cnAdapter);
						CNInputModeActivity.access$4400(activity, 1);
						activity.enAdapter = activity.new ModeAdapter(activity.enItems);
						if (activity.enGrid != null) {
							activity.enGrid.setAdapter(activity.enAdapter);
						}
					} else if (activity.hasThemeSignature) {
						activity.switchToThemeMode();
					} else {
						activity.finish();
					}
				}
				break;
			}
		}
	}
