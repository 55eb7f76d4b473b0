/*
 * Positive-button handler for the download confirmation. It swaps the grid for a progress label
 * naming the theme and starts the download. ApplyDownloadedThemeCallback receives the result and
 * calls applyTheme on success.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;
import android.view.View;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.octopusime.R;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

	final ThemeSelectionPopup outer;
	final CustomThemeEntity entity;
	final CustomDialog dialog;

	DownloadConfirmListener(ThemeSelectionPopup outer, CustomThemeEntity theme, CustomDialog dialog) {
		this.outer = outer;
		this.entity = theme;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog1, int which) {
		outer.progressContainer.setVisibility(View.VISIBLE);
		outer.progressText.setText(outer.context.getString(R.string.theme_selection_popup_downloading_format, entity.getDisplayName()));
		outer.themeGridView.setVisibility(View.GONE);
		// The first argument is null; the callback reaches the popup and entity back through this
		// listener's fields.
		entity.download(null, new ApplyDownloadedThemeCallback(this));
		dialog.dismiss();
	}
}
