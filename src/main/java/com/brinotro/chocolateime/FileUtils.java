/*
 * Opens buffered text readers and writers for file paths, guessing a reader's charset from the
 * file's first bytes and optionally skipping or writing a byte order mark, and copies files
 * through channel transfers in 2 MB steps. Each opened reader or writer is recorded with its
 * stream layers in a static map keyed by path, and closeFile(path) closes those layers, so every
 * open must later be paired with closeFile on the same path. Open failures are printed and leave
 * the returned reader or writer null.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件处理类
 */
class FileUtils {

	// 保持打开的文件句柄
	private static Map<String, FileHandle> openFiles = new HashMap<String, FileHandle>();

	/**
	 * 判断文件或文件夹是否存在
	 */
	public static boolean exists2(String path) {
		return new File(path).exists();
	}

	/**
	 * 打开文件读取流
	 */
	public static BufferedReader openReader(String path) {
		// Uses the guessed charset and skips a leading UTF-8 mark.
		return openTextReader(path, null, true);
	}

	/**
	 * 打开文本文件读取流
	 * 
	 * @param path
	 *            文件路径
	 * @param encoding
	 *            文件编码
	 * @param detect
	 *            是否跳过bom
	 */
	public static BufferedReader openTextReader(String path, String encoding,
			boolean detect) {
		FileInputStream inputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufferedReader = null;
		try {
			// A null or blank encoding is replaced by the guess from detectEncoding.
			if (encoding == null || encoding.trim().length() == 0) {
				encoding = detectEncoding(path);
			}
			inputStream = new FileInputStream(path);
			inputReader = new InputStreamReader(
					inputStream, encoding);
			bufferedReader = new BufferedReader(inputReader);
			if (detect) {
				skipBom(bufferedReader, encoding);
			}

			// 保存句柄，用于最后关闭
			FileHandle fhandle = new FileHandle();
			fhandle.path = path;
			fhandle.inputStream = inputStream;
			fhandle.inputReader = inputReader;
			fhandle.bufferedReader = bufferedReader;
			// Registered last, so a failed open leaves no map entry; a second open of the same
			// path replaces the entry without closing the earlier streams.
			openFiles.put(path, fhandle);

		} catch (Exception e) {
			e.printStackTrace();
			IoUtils.closeQuietly(inputStream);
		}
		return bufferedReader;
	}

	/**
	 * 打开文件输出流
	 */
	public static BufferedWriter openTextWriter(String path, String encoding,
			boolean writeBom) {
		FileOutputStream outputStream = null;
		OutputStreamWriter outputWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			if (encoding == null || encoding.trim().length() == 0) {
				encoding = Charset.defaultCharset().toString();
			}
			// The charset is looked up before the file is opened, so an unknown name leaves it untouched.
			Charset.forName(encoding);
			// FileOutputStream truncates an existing file, so opening a writer discards the
			// previous contents.
			outputStream = new FileOutputStream(path);
			outputWriter = new OutputStreamWriter(
					outputStream, encoding);
			bufferedWriter = new BufferedWriter(outputWriter);
			if (writeBom) {
				writeBom(bufferedWriter, encoding);
			}

			// 保存句柄，用于最后关闭
			FileHandle fhandle = new FileHandle();
			fhandle.path = path;
			fhandle.outputStream = outputStream;
			fhandle.outputWriter = outputWriter;
			fhandle.bufferedWriter = bufferedWriter;
			openFiles.put(path, fhandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bufferedWriter;
	}

	/**
	 * 关闭文件句柄
	 */
	public static void closeFile(String path) {
		// Closes outer layers before inner ones; an unknown path does nothing. The entry stays in
		// the map, and an exception from one close skips the remaining layers.
		try {
			FileHandle fhandle = openFiles.get(path);
			if (fhandle != null) {
				if (fhandle.bufferedReader != null) {
					fhandle.bufferedReader.close();
				}
				if (fhandle.inputReader != null) {
					fhandle.inputReader.close();
				}
				if (fhandle.inputStream != null) {
					fhandle.inputStream.close();
				}
				if (fhandle.bufferedWriter != null) {
					fhandle.bufferedWriter.close();
				}
				if (fhandle.outputWriter != null) {
					fhandle.outputWriter.close();
				}
				if (fhandle.outputStream != null) {
					fhandle.outputStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 探测文件编码
	 * 
	 * @param path
	 *            文件路径
	 */
	public static String detectEncoding(String path) {
		// Reads up to four bytes; read returns -1 past the end, so files shorter than a mark fall
		// through to GBK, as does an unreadable file.
		int[] checkCode = new int[4];
		String encoding = "GBK";
		try {
			InputStream inputStream = new FileInputStream(path);
			if (inputStream != null) {
				for (int i = 0; i < 4; i++) {
					checkCode[i] = inputStream.read();
				}
				inputStream.close();
				// The four-byte FF FE 00 00 test comes before the two-byte FF FE test, so a
				// UTF-32LE mark is not taken for UTF-16. Example: FF FE 41 00 fails the UTF-32LE
				// test and ends as Unicode.
				if ((checkCode[0]) == 0xEF && checkCode[1] == 0xBB
						&& checkCode[2] == 0xBF) {
					encoding = "UTF-8";
				} else if (checkCode[0] == 0xFF && checkCode[1] == 0xFE
						&& checkCode[2] == 0 && checkCode[3] == 0) {
					encoding = "UTF-32LE";
				} else if (checkCode[0] == 0 && checkCode[1] == 0
						&& checkCode[2] == 0xFE && checkCode[3] == 0xFF) {
					encoding = "UTF-32BE";
				} else if (checkCode[0] == 0xFE && checkCode[1] == 0xFF) {
					encoding = "UTF-16BE";
				} else if (checkCode[0] == 0xFF && checkCode[1] == 0xFE) {
					// Unicode is Java's alias for UTF-16, whose decoder consumes the mark itself.
					encoding = "Unicode";
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return encoding;
	}

	/**
	 * 跳过bom
	 */
	public static void skipBom(BufferedReader br, String encoding) {
		try {
			// The comparison is case-sensitive, and one char is dropped without checking that it
			// is U+FEFF, so passing UTF-8 with detect set for a file without a mark loses its
			// first character.
			if (encoding.equals("UTF-8")) {
				char[] first = new char[4];
				br.read(first, 0, 1);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 写入bom
	 */
	public static void writeBom(BufferedWriter bw, String encoding) {
		// Writes bomLength chars from bom; encodings not listed keep length 0 and get no mark.
		int bomLength = 0;
		char[] bom = new char[4];
		// The writer encodes U+FEFF into the byte order mark of its charset.
		if (encoding.equalsIgnoreCase("UTF-8")) {
			bomLength = 1;
			bom[0] = 0xFEFF;
		} else if (encoding.equalsIgnoreCase("Unicode")
				|| encoding.equalsIgnoreCase("UTF-16LE")) {
			// The Unicode charset's encoder writes its own mark.
			bomLength = encoding.equalsIgnoreCase("Unicode") ? 0 : 1;
			bom[0] = 0xFEFF;
		} else if (encoding.equalsIgnoreCase("UTF-16BE")) {
			bomLength = 1;
			bom[0] = 0xFEFF;
		} else if (encoding.equalsIgnoreCase("UTF-32LE")) {
			bomLength = 1;
			bom[0] = 0xFEFF;
		} else if (encoding.equalsIgnoreCase("UTF-32BE")) {
			bomLength = 1;
			bom[0] = 0xFEFF;
		}
		try {
			bw.write(bom, 0, bomLength);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 拷贝文件
	 */
	public static void copyFile(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			final int UNIT_SIZE = 1024 * 1024 * 2; // 拷贝单元大小
			inStream = new FileInputStream(src);
			// The destination is created or truncated before copying.
			outStream = new FileOutputStream(dst);

			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			int writeSize = UNIT_SIZE;
			// Example: a 5 MB file is sent as 2 MB, 2 MB and 1 MB chunks; the last step shrinks
			// writeSize to the remaining bytes.
			while (inChannel.position() < inChannel.size()) {
				if (inChannel.size() - inChannel.position() < writeSize) {
					writeSize = (int) (inChannel.size() - inChannel.position());
				}
				inChannel.transferTo(inChannel.position(), writeSize, outChannel);
				inChannel.position(inChannel.position() + writeSize);
			}

			inChannel.close();
			outChannel.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inStream);
			IoUtils.closeQuietly(outStream);
		}
	}


	/**
	 * 文件句柄类
	 */
	private static class FileHandle {
		/**
		 * Either the reader fields or the writer fields are filled, depending on which open method
		 * made the handle.
		 */
		String path;
		File file;
		FileInputStream inputStream;
		InputStreamReader inputReader;
		BufferedReader bufferedReader;
		FileOutputStream outputStream;
		OutputStreamWriter outputWriter;
		BufferedWriter bufferedWriter;
	}
}
