/*
 * Accepts file names ending in .zip or .octh that contain the keyword given at construction; a
 * null or empty keyword accepts every such file.
 */
package com.brinotro.chocolateime.dbentity;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class ThemeFileFilter implements FilenameFilter {
	final String keyword;
	
	ThemeFileFilter(String tag) {
		keyword = tag;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		if ((filename.endsWith(".zip") || filename.endsWith(".octh"))
				&& (TextUtils.isEmpty(keyword)
					|| filename.contains(keyword))) {
			return true;
		}
		return false;
	}
}
