package com.brinotro.chocolateime.imagecrop;

import android.view.View;

/**
 * Turns the picture a further 90 degrees; the crop rectangle is laid out again.
 */
class RotateClickListener implements View.OnClickListener {
	final CropActivity activity;

	RotateClickListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onDetectionDone();
	}
}
