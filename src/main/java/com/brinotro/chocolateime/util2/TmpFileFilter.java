/*
 * Accepts file names that end in ".tmp", matched case-sensitively, in any directory.
 */
package com.brinotro.chocolateime.util2;

import java.io.File;
import java.io.FilenameFilter;

final class TmpFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String fname) {
		return fname.endsWith(".tmp");
	}
}
