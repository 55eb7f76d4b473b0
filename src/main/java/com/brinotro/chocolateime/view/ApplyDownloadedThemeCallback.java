package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class ApplyDownloadedThemeCallback implements ProtocolRunner.ResultCallback {

	final DownloadConfirmListener parent;

	ApplyDownloadedThemeCallback(DownloadConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(int action, AppException e) {
		// The theme is applied only when the download returns 0 and the popup is still showing;
		// otherwise progress stays as it is.
		if (parent.outer.isShowing()) {
			if (action == 0) {
				parent.outer.applyTheme(parent.entity);
			}
		}
	}
}
