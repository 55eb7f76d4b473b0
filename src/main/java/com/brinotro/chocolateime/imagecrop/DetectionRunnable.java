package com.brinotro.chocolateime.imagecrop;

/**
 * The job run behind the progress dialog: the crop rectangle is then laid out on the UI thread.
 */
class DetectionRunnable implements Runnable {
	final CropActivity activity;

	DetectionRunnable(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(activity.cropRunnable);
	}
}
