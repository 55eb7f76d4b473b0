package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ApplyDownloadedThemeCallback implements ProtocolRunner.ResultCallback {

	final DownloadConfirmListener parent;

	ApplyDownloadedThemeCallback(DownloadConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(int action, AppException e) {
		// The theme is applied only when the download returns 0 and the popup is still showing;
		// any other result while it shows brings the grid back, with a message unless cancelled.
		if (parent.outer.isShowing()) {
			if (action == 0) {
				parent.outer.applyTheme(parent.entity);
			} else {
				if (action != 50000) {
					UiUtils.showToastBottom(parent.outer.context, parent.outer.context.getString(
							R.string.theme_selection_error_failed_to_download_format, parent.entity.getDisplayName(), action), 0);
				}
				parent.outer.progressContainer.setVisibility(View.GONE);
				parent.outer.themeGridView.setVisibility(View.VISIBLE);
			}
		}
	}
}
