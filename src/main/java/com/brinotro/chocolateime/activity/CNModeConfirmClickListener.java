/*
 * Handles the confirm button, which moves CNInputModeActivity through two stages. In the
 * input-type stage it saves columnCount and switches to theme mode. In the theme stage it saves
 * the theme signature and finishes the activity, opening GuideFunctionActivity when the guide key
 * is absent or its stored version is below 1.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;

	class CNModeConfirmClickListener implements View.OnClickListener {

		final CNInputModeActivity activity;

		CNModeConfirmClickListener(CNInputModeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.themeSelecting) {
				AppSettings.putInt("ch_input_type", activity.columnCount);

				/**
				 * 如果当前界面是非竖屏模式,调节滚动条到最顶部
				 */
				if (!UiUtils.isPortrait(activity.context) && activity.scrollView != null) {
					activity.scrollView.smoothScrollTo(0, 0);
				}
				activity.switchToThemeMode();
			} else {
				AppSettings.setKeyboardThemeSignature(activity.currentTheme);
                // 如果是第一次启动IME, 显示新功能介绍
                if (!AppSettings.containsPreference("guide_function_display")) {
                    activity.startActivity(new Intent(activity, GuideFunctionActivity.class));
                    activity.finish();
                    activity.applyTransition(false);
                } else {
                    if (AppSettings.getInt("guide_function_display_version") < 1) {
                        activity.startActivity(new Intent(activity, GuideFunctionActivity.class));
                    }
                    activity.finish();
                }
			}
		}
	}
