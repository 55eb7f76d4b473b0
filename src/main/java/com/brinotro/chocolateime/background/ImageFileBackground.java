/*
 * Background loaded from an image file. The constructor throws FileNotFoundException for a missing
 * path, buildDrawable decodes the file with Drawable.createFromPath, and export copies the file
 * unchanged.
 */
package com.brinotro.chocolateime.background;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brinotro.chocolateime.util2.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageFileBackground extends Background {
	
	private String path;
	
	public ImageFileBackground(String path) throws FileNotFoundException {
		File f = new File(path);
		if (!f.exists()) {
			throw new FileNotFoundException(path);
		}
		
		this.path = path;
	}

	@Override
	protected Drawable buildDrawable() {
		return Drawable.createFromPath(this.path);
	}

	@Override
	public Drawable createDrawable() {
		return buildDrawable();
	}
	
	/**
	 * Does not check that the new path exists, unlike the constructor. It clears the cache so the
	 * next getDrawable2 decodes the new file.
	 */
	public void setPath(String path) {
		this.path = path;
		this.clearCache();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean bR = false;
		if (null != o) {
			if (o == this) {
				bR = true;
			} else if (o instanceof ImageFileBackground) {
				ImageFileBackground f = (ImageFileBackground)o;
				bR = TextUtils.equals(f.path, this.path);
			}
		}
		
		return bR;
	}
	
	@Override
	public void exportPngSized(String folder, String filename, int width,
		int height) {
		File f = new File(this.path);
		// If the file has gone, the base export saves the cached or rebuilt drawable as a PNG
		// instead.
		if (!f.exists()) {
			super.exportPngSized(folder, filename, width, height);
		} else {
			FileUtils.copyFile(this.path, folder + filename + ".png");
		}
		
	}

}
