/*
 * Finishes a theme list load: only when the result is 0 and the popup is still showing does the
 * adapter take the task's list and the progress view hide.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class ThemeLoadCallback implements ProtocolRunner.ResultCallback {

	final ThemeSelectionPopup owner;

	ThemeLoadCallback(ThemeSelectionPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int action, AppException e) {
		if (owner.isShowing()) {
			if (action == 0) {
				owner.themeAdapter.setThemes(owner.themeLoadTask.getThemes());
				owner.themeAdapter.notifyDataSetChanged();
				owner.progressContainer.setVisibility(View.GONE);
			}
		}
		// Reset on every result, success or not, so the next loadThemes call can start a fresh
		// task.
		owner.themeLoadTask = null;
	}
}
