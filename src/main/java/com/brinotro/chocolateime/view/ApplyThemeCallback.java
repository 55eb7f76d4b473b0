/*
 * Reports the result of applying a theme picked in the popup. On result 0 it warns about a sound
 * change or an unplayable animation. On any other result except 50000 it shows a failure toast. In
 * every case it then restores the grid and calls ime.onThemeApplied.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ApplyThemeCallback implements ProtocolRunner.ResultCallback {

	final ThemeSelectionPopup outer;
	final CustomThemeEntity entity;

	ApplyThemeCallback(ThemeSelectionPopup outer, CustomThemeEntity entity) {
		this.outer = outer;
		this.entity = entity;
	}

	@Override
	public void onResult(int action, AppException e) {
		if (action == 0) {
			if (entity.getMusicType() != 0) {
				UiUtils.showToastBottom(outer.context, outer.context.getString(R.string.theme_selection_sound_changed),
						1);
			}
			if (!UiUtils.isHoneycombOrLater() && entity.hasAnimation()) {
				UiUtils.showToastBottom(outer.context, outer.context.getString(R.string.theme_selection_unsupported_animation),
						1);
			}
		} else if (action != 50000) {
			UiUtils.showToastBottom(outer.context,
					outer.context.getString(R.string.theme_selection_error_failed_to_apply_format, entity.getDisplayName()),
					0);
		}
		// Unlike ApplyDownloadedThemeCallback, this runs whether or not the popup is still
		// showing.
		outer.progressContainer.setVisibility(View.GONE);
		outer.themeGridView.setVisibility(View.VISIBLE);
		outer.ime.onThemeApplied();
	}
}
