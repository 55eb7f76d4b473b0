/*
 * Background drawn from an app drawable resource and tagged with a key. It can only be drawn
 * through the cached getDrawable2 path. createDrawable and export throw
 * UnsupportedOperationException.
 */
package com.brinotro.chocolateime.background;

import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.ChocolateIME;

public class ResourceBackground extends Background {
	
	private String key;
	
	private int resId;

	public ResourceBackground(String key, int resId) {
		this.key = key;
		this.resId = resId;
	}

	public String getKey() {
		return this.key;
	}
	
	@Override
	protected Drawable buildDrawable() {
		return ChocolateIME.appContext.getResources().getDrawable(this.resId);
	}

	@Override
	public Drawable createDrawable() {
		throw new UnsupportedOperationException("Unsupported.");
	}

	@Override
	public void exportPngSized(String folder, String filename, int width,
		int height) {
		throw new UnsupportedOperationException("Unsupported.");
	}
	
}
