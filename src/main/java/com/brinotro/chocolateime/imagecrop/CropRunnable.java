package com.brinotro.chocolateime.imagecrop;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Lays the crop rectangle over the shown picture, replacing any earlier one: the largest
 * rectangle of the aspect ratio aspectX:aspectY, centred (the whole picture when either is 0).
 */
class CropRunnable implements Runnable {
	final CropActivity activity;

	CropRunnable(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.bitmap == null) {
			return;
		}
		int width = activity.bitmap.getWidth();
		int height = activity.bitmap.getHeight();
		boolean fixedAspect = activity.aspectX != 0 && activity.aspectY != 0;
		float cropWidth = width;
		float cropHeight = height;
		if (fixedAspect) {
			if ((long) width * activity.aspectY > (long) height * activity.aspectX) {
				cropWidth = (float) height * activity.aspectX / activity.aspectY;
			} else {
				cropHeight = (float) width * activity.aspectY / activity.aspectX;
			}
		}
		float left = (width - cropWidth) / 2F;
		float top = (height - cropHeight) / 2F;
		HighlightView hv = new HighlightView(activity.imageView);
		hv.setup(activity.imageView.getImageMatrix(), new Rect(0, 0, width, height),
				new RectF(left, top, left + cropWidth, top + cropHeight), fixedAspect);
		activity.imageView.highlights.clear();
		activity.imageView.addHighlight(hv);
		activity.cropHighlight = hv;
	}
}
