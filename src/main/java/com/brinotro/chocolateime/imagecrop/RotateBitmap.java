package com.brinotro.chocolateime.imagecrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
	private Bitmap bitmap;
	private int rotation;
	public static final String TAG = "RotateBitmap";


	public RotateBitmap() {
		super();
		rotation = 0;
	}

	public RotateBitmap(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public RotateBitmap(Bitmap bitmap, int rotation) {
		super();
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// Rotates the bitmap about its center and moves it into the rotated bounds.
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();

		if (rotation != 0) {
			// Put the bitmap center to origin.
			matrix.preTranslate(-(bitmap.getWidth() / 2),
					-(bitmap.getHeight() / 2));
			matrix.postRotate(rotation);
			matrix.postTranslate(getRotatedWidth() / 2,
					getRotatedHeight() / 2);
		}
		return matrix;
	}

	// True when the rotation is an odd multiple of 90 degrees.
	public boolean isQuarterTurned() {
		int quarter = rotation / 90;
		return (quarter % 2) != 0;
	}

	// Gets the height of the bitmap after the rotation is applied.
	public int getRotatedHeight() {
		return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
	}

	// Gets the width of the bitmap after the rotation is applied.
	public int getRotatedWidth() {
		return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
	}

	// After calling this, getBitmap() will return null.
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
