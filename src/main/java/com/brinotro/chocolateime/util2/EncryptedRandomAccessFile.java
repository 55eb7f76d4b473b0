/*
 * Extends RandomAccessFile so that, when encrypted is set, each byte is XORed with a key byte
 * chosen by its position in the file, and subclasses supply that byte through keyByte. Reads and
 * writes take the file pointer before any I/O so key indexes line up with file offsets. When
 * encrypted is false, every read and write goes straight to RandomAccessFile.
 */
package com.brinotro.chocolateime.util2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 按位置异或加密、可以随机读写的文件
 * 
 */
public abstract class EncryptedRandomAccessFile extends RandomAccessFile {

	private boolean encrypted;

	public EncryptedRandomAccessFile(File file, String mode, boolean encrypted)
			throws FileNotFoundException {
		super(file, mode);
		this.encrypted = encrypted;
	}
	@Override
	public long getFilePointer () throws IOException {
		// A NullPointerException from the underlying call is rethrown as IOException, so the read
		// and write paths here only have to handle IOException.
		try {
			return super.getFilePointer ();
		} catch (NullPointerException e) {
			throw new IOException("NPE occurred while invoking getFilePointer()");
		}
	}
	// 获取加密字节
	protected abstract int keyByte(int index, boolean readMode);

	@Override
	public int read(byte[] buff) throws IOException {
		return read(buff, 0, buff.length);
	}

	@Override
	public int read(byte[] buff, int start, int len) throws IOException {
		if (!encrypted) {
			return super.read(buff, start, len);
		}
		// Bad regions are rejected before any file I/O, so the file pointer does not move.
		if (len > buff.length || (start + len) > buff.length || start >= buff.length) {
			throw new ArrayIndexOutOfBoundsException("length=" + buff.length
					+ "; regionStart=" + start + "; regionLength=" + len);
		}
		// For example, with the pointer at 10 and 3 bytes read into buff at start 2, buff[2..4]
		// are XORed with keyByte(10..12, true).
		long filePointer = getFilePointer();
		int read = super.read(buff, start, len);
		// At end of file nothing is decoded and -1 is returned.
		if (read != -1) {
			// 密钥下标按本次读取的相对位置计算
			for (int i = 0; i < read; i++) {
				buff[start + i] ^= keyByte((int) (i + filePointer), true);
			}
		}
		return read;
	}

	@Override
	public int read() throws IOException {
		if (!encrypted) {
			return super.read();
		}
		int i = (int) getFilePointer();
		int j = super.read();
		if (j == -1) {
			return j;
		}
		j = 255 ^ (j ^ keyByte(i, true));
		return j;
	}

	@Override
	public void write(int paramInt) throws IOException {
		if (!encrypted) {
			super.write(paramInt);
			return;
		}
		int i = (int) getFilePointer();
		// The stored byte is the value XOR 255 XOR keyByte(pos, false).
		paramInt ^= 255;
		paramInt ^= keyByte(i, false);
		super.write(paramInt);
	}

	@Override
	public void write(byte[] arrayOfByte) throws IOException {
		write(arrayOfByte, 0, arrayOfByte.length);
	}

	@Override
	public void write(byte[] buff, int start, int len) throws IOException {
		if (!encrypted) {
			super.write(buff, start, len);
			return;
		}
		if (len > buff.length || (start + len) > buff.length || start >= buff.length) {
			throw new ArrayIndexOutOfBoundsException("length=" + buff.length
					+ "; regionStart=" + start + "; regionLength=" + len);
		}
		// The bytes are encoded into a new buffer, so the caller's array is left unchanged.
		byte[] tempBuff = new byte[len];
		long filePointer = getFilePointer();
		for (int i = 0; i < len; i++) {
			tempBuff[i] = (byte) (buff[start + i] ^ keyByte((int) (i + filePointer), false));
		}
		super.write(tempBuff, 0, len);
	}
}
