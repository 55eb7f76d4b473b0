/*
 * Chooses the encrypted file class by format version: version 4 and above gets SeededCipherFile
 * with an optional key, versions 2 and 3 get TableCipherFile, which takes no key, and lower
 * versions are rejected. The shorter overloads fill in encrypted as true and a null key where
 * these are not given, and all of them end in the five-argument create.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.j.cipher.SeededCipherFile;
import com.brinotro.chocolateime.j.cipher.TableCipherFile;

import java.io.File;
import java.io.FileNotFoundException;

public class EncryptedFileFactory {

	public static EncryptedRandomAccessFile create(int version, File file, String mode, boolean encrypted) throws FileNotFoundException{
		return create(version, file, mode, encrypted, null);
	}

	public static EncryptedRandomAccessFile create(int version, File file, String mode, boolean encrypted, String key) throws FileNotFoundException{
		EncryptedRandomAccessFile f = null;
		// For example, version 3 fails this test and gets a TableCipherFile, so any key passed is
		// dropped, while version 1 throws IllegalArgumentException.
		if (version >= 4) {
			f = new SeededCipherFile(file, mode, encrypted, key);
		} else if (version >= 2) {
			f = new TableCipherFile(file, mode, encrypted);
		} else {
			throw new IllegalArgumentException("Unsupport version: " + version);
		}
		return f;
	}

	/**
	 * 创建EncryptedFiles, 默认encrypted == true
	 */
	public static EncryptedRandomAccessFile create(int version, File file, String mode) throws FileNotFoundException{
		return create(version, file, mode, true, null);
	}

	public static EncryptedRandomAccessFile create(int version, File file, String mode, String key) throws FileNotFoundException{
		return create(version, file, mode, true, key);
	}
}
