/*
 * Encrypts a whole file with AES under a key derived from a caller-supplied seed, and stores that
 * seed in the output, split around the ciphertext. encrypt writes the head, then the ciphertext,
 * then the tail. decrypt parses the head from the first bytes, sizes the ciphertext from the file
 * length, reads the tail and rebuilds the seed from both halves. Equal seeds give equal keys
 * through deriveKey, so the rebuilt seed decrypts the data. Any exception makes either method
 * return false.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

	public static boolean encrypt(File srcFile, File destFile, byte[] key) {
		boolean result = false;
		// Both files must already exist; otherwise nothing is written and false is returned.
		if (srcFile.exists() && destFile.exists()) {
			FileInputStream tmpAvailIs = null;
			FileOutputStream os = null;
			try {
				tmpAvailIs = new FileInputStream(srcFile);
				os = new FileOutputStream(destFile);
				if (tmpAvailIs != null && os != null) {
					// The whole source is read in one call, into a buffer sized by available().
					byte[] totalIn = new byte[tmpAvailIs.available()];
					tmpAvailIs.read(totalIn); // 读取整个原始文件

					// The head is the first key.length/2 key bytes, then a zero byte, then the
					// second half's length. For a 16-byte key that is 8 key bytes, 0 and 8, ten
					// bytes in all.
					int pos = key.length / 2;
					byte[] head = new byte[pos + 2];
					System.arraycopy(key, 0, head, 0, pos);
					head[pos] = (byte) 0;
					head[pos + 1] = (byte) (key.length - pos);
					os.write(head);

					byte[] totalEnc = aesEncrypt(totalIn, key); // 对整个原始文件进行加密
					os.write(totalEnc);

					// The tail is the remaining key bytes, then a zero byte, then the full key
					// length. For a 16-byte key that is 8 key bytes, 0 and 16.
					byte[] tail = new byte[key.length - pos + 2];
					System.arraycopy(key, pos, tail, 0, key.length - pos);
					tail[key.length - pos] = (byte) 0;
					tail[key.length - pos + 1] = (byte) (key.length); // 尾部key

					os.write(tail);
					os.flush();
				}
				if (tmpAvailIs != null) {
					tmpAvailIs.close();
				}
				if (os != null) {
					os.close();
				}
				// Reached only when no step threw, so true means the whole output was written and
				// closed.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(tmpAvailIs);
				IoUtils.closeQuietly(os);
			}
		}
		return result;
	}

	public static boolean decrypt(File srcFile, File destFile) {
		boolean result = false;
		if (destFile.exists() && srcFile.exists()) {
			FileInputStream tmpAvailIs = null;
			FileOutputStream os = null;
			try {
				tmpAvailIs = new FileInputStream(srcFile);
				if (tmpAvailIs != null) {
					int fileLength = tmpAvailIs.available();
					// Up to 127 bytes are read ahead, which covers the head and may also cover the
					// start of the ciphertext and tail.
					byte[] buffer = new byte[127];
					int count = tmpAvailIs.read(buffer, 0, Math.min(127,
							fileLength));

					int pos = 0;
					int halfKeyLen = 0;
					// the first half of the key ends at the first 0x00 byte
					while (pos < count && buffer[pos] != 0x00) {
						pos++;
						halfKeyLen++;
					}

					// the byte after the 0x00 marker holds the length of the key's second half
					if (pos < count - 1 && buffer[pos + 1] >= halfKeyLen
							&& halfKeyLen > 0) {
						// keyLength holds the second half's length, not the whole key's. The check
						// above needs it to be at least as long as the first half, which encrypt's
						// split always gives. Finding the head relies on the first half of the
						// seed holding no zero byte.
						int keyLength = buffer[pos + 1];
						// The ciphertext is whatever lies between head and tail. A 132-byte file
						// from a 16-byte seed gives 132 - 10 - 10 = 112 bytes.
						byte[] encData = new byte[fileLength - (halfKeyLen + 2)
								- (keyLength + 2)];

						int encDataReadLength = encData.length;
						int encReadLenInBuffer = count - halfKeyLen - 2;
						int encDataRemainInBuffer = 0;

						// For that 132-byte file, 127 - 10 = 117 buffered bytes cover all 112
						// ciphertext bytes, which leaves 5 tail bytes in the buffer.
						if (encData.length <= encReadLenInBuffer) { // 缓冲区中有全部加密数据
							System.arraycopy(buffer, halfKeyLen + 2, encData,
									0, encDataReadLength);
							encDataRemainInBuffer = encReadLenInBuffer
									- encData.length;
						} else { // 缓冲区中只有部分加密数据
							System.arraycopy(buffer, halfKeyLen + 2, encData,
									0, encReadLenInBuffer);
							tmpAvailIs.read(encData, encReadLenInBuffer,
									encDataReadLength - encReadLenInBuffer); // 读取剩余加密数据
						}

						byte[] tail = new byte[keyLength + 2];
						int realReadTailLen = 0;
						// Tail bytes that are already in the buffer are copied first; the rest are
						// read from the stream.
						if (encDataRemainInBuffer > 0) {
							System.arraycopy(buffer, halfKeyLen + 2
									+ encData.length, tail, 0,
									encDataRemainInBuffer); // 加密数据后面自带key
							realReadTailLen = encDataRemainInBuffer;
							if (encDataRemainInBuffer < tail.length) {
								realReadTailLen += tmpAvailIs
										.read(tail, encDataRemainInBuffer, tail.length
												- encDataRemainInBuffer);
							}
						} else { // 文件后面自带key
							realReadTailLen = tmpAvailIs.read(tail);
						}

						// The tail must be complete, carry the zero marker and record the sum of
						// both halves. Otherwise false is returned and nothing is written.
						if (realReadTailLen == keyLength + 2
								&& tail[keyLength] == (byte) 0x00
								&& tail[keyLength + 1] == halfKeyLen + keyLength) {
							byte[] head = new byte[halfKeyLen + keyLength];
							System.arraycopy(buffer, 0, head, 0,
									halfKeyLen);
							System.arraycopy(tail, 0, head, halfKeyLen,
									keyLength);

							byte[] fileData = aesDecrypt(encData, head);
							os = new FileOutputStream(destFile);
							os.write(fileData);
							os.flush();
						} else {
							return result;
						}
					} else {
						return result;
					}
				}
				if (tmpAvailIs != null) {
					tmpAvailIs.close();
				}
				if (os != null) {
					os.close();
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(tmpAvailIs);
				IoUtils.closeQuietly(os);
			}
		}
		return result;
	}

	/**
	 * The seed is never used as the key itself; deriveKey turns it into a 128-bit AES key.
	 */
	public static byte[] aesEncrypt(byte[] rawData, byte[] seed) throws Exception {
		byte[] raw = deriveKey(seed); // 生成key

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(rawData);
		return encrypted;
	}

	public static byte[] aesDecrypt(byte[] encrypted, byte[] seed) throws Exception {
		byte[] raw = deriveKey(seed); // 生成AES原始密钥
		
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		
		return decrypted;
	}
	
	/**
	 * Derives a 128-bit AES key from a SHA1PRNG seeded with the given bytes.
	 * From API level 17 on, the "Crypto" provider is requested for SHA1PRNG; where it is missing
	 * (as on a JVM host), the JDK's "SUN" one, whose SHA1PRNG also draws only on the seed.
	 */
	private static byte[] deriveKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr;
		if (UiUtils.getSdkVersion() < 17) {
			sr = SecureRandom.getInstance("SHA1PRNG");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("Crypto") != null ? "Crypto" : "SUN");
		}
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

}
