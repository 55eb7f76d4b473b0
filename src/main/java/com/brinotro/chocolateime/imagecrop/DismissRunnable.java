package com.brinotro.chocolateime.imagecrop;

/**
 * Closes the progress dialog of a finished job.
 */
class DismissRunnable implements Runnable {
	final CropActivity.ProgressTask task;

	DismissRunnable(CropActivity.ProgressTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.dialog.dismiss();
	}
}
