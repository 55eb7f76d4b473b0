package com.brinotro.chocolateime.j.cipher;

import com.brinotro.chocolateime.util2.EncryptedRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class to support r/w operations on documents stored encrypted on the filesystem. Uses a simple predetermined
 * stream-cipher derived from the linear congruential pseudo-random function.
 */
public class SeededCipherFile extends EncryptedRandomAccessFile {
	
	private long lastIndex = -1;
	
	private final long seed;
	
	private long currentValue;
	
	public SeededCipherFile(File file, String mode, boolean useCache, String seed) throws FileNotFoundException {
		super(file, mode, useCache);
		this.seed = md5Seed(seed);
		this.currentValue = this.seed;
	}

	@Override
	protected int keyByte(int ipointer, boolean update) {
		if (ipointer == 0) {
			this.currentValue = this.seed;
		}
		else if (this.lastIndex != ipointer-1) {
			this.lastIndex = 0;
			this.currentValue = this.seed;
			while (this.lastIndex != ipointer) {
				this.currentValue = nextSeed(this.currentValue);
				this.lastIndex++;
			}
		}
		//there is a single value precalculation whenever a new stream is initialized
		this.currentValue = nextSeed(this.currentValue); //early scramble
		
		this.lastIndex = ipointer;
		return (int) (this.currentValue & 0xFF);
	}
	
	private static long md5Seed(String seed) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update(seed.getBytes("UTF-8"));
			return new BigInteger(1, md.digest()).longValue() & 0xffffffffL;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		};
		return -1;
	}
	
	/**
	 * Calculates the next value of the linear congruence pseudo random function.
	 */
	private static long nextSeed(long seed) {
		return (((seed * 69061 + 1234537) & 0xffffffffL));
	}

}
