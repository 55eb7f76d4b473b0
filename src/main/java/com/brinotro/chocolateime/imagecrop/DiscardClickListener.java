/*
 * Reports RESULT_CANCELED to the caller and closes the crop screen.
 */
package com.brinotro.chocolateime.imagecrop;

import android.app.Activity;
import android.view.View;

/**
 * Leaves the crop screen without a picture.
 */
class DiscardClickListener implements View.OnClickListener {
	final CropActivity activity;

	DiscardClickListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Set before finish so the caller gets it.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
