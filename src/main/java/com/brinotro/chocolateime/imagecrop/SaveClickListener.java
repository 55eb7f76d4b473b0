package com.brinotro.chocolateime.imagecrop;

import android.view.View;

/**
 * Crops the picture to the rectangle and returns the saved file.
 */
class SaveClickListener implements View.OnClickListener {
	final CropActivity activity;

	SaveClickListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cropAndSave();
	}
}
