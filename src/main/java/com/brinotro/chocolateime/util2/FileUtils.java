/*
 * Static helpers for the app's file work: copying assets, files, streams and directory trees,
 * reading and writing text, hashing files with MD5, listing and deleting directory contents, and
 * unpacking zip archives. Most failures are swallowed, and callers learn of them only through a
 * false, an empty string or a null return. moveFile and copyDirectory build on copyFile, which
 * hands its streams to copyStream to copy and close. Both unzip methods resolve each entry path
 * through isInsideDir before writing it. unzipStream reads through one static 1 MiB buffer kept
 * for the life of the class.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.StoragePaths;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	public static final String DEVICE_INFO = "DeviceInfo";
	/**
	 * 1 MiB, the size of the static buffer below and of each read in unzipStream.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024;
	private static byte[] buffer = new byte[BUFFER_SIZE];

	public static void copyFromAssets(Context context, String prefix, String assets_filename,
			String path) {
		AssetManager am = context.getAssets();
		// The asset is read from prefix + separator + assets_filename, so a prefix "dict" and name
		// "a.bin" open "dict/a.bin".
		copyAsset(am, prefix, assets_filename, path);
	}

	public static void copyAsset(AssetManager am, String prefix, String assets_filename, String path) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = am.open(prefix + File.separator + assets_filename);
			File outFile = new File(path);
			// The parent directory is created before the output stream is opened.
			StoragePaths.ensureDirExists(outFile.getParent());

			os = new FileOutputStream(outFile);
			IoUtils.copyLarge(is, os);
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
		}
	}

	public static boolean writeStringToFile(String filename, String string) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			// getBytes() encodes with the platform default charset. The file is truncated first.
			os.write(string.getBytes());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {}
			}
		}
		return false;
	}

	/**
	 * 读出文件的全部内容
	 *
	 * @param file 文件路径
	 *
	 */
	public static String readFile(String file) {
		String res = "";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// The buffer is sized from available(), and the whole file is read in one call and
			// decoded as UTF-8. On any failure the result stays "".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {}
			}
		}
		return res;
	}

	public static void deleteFile(String path) {
		if (path != null) {
			deleteRecursively(new File(path));
		}
	}

	public static void deleteRecursively(File file) {
		try {
			// Children are deleted before their parent because File.delete only removes a
			// directory once it is empty.
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files == null || files.length == 0) {
						file.delete();
					} else {
						for (int i = 0; i < files.length; i++) {
							deleteRecursively(files[i]);
						}
						file.delete();
					}
				}
			}
		} catch (Exception e) {}
	}

	public static void clearDirectory(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			// An empty directory is removed itself. A non-empty one keeps its own entry and loses
			// only its contents.
			if (files == null || files.length == 0) {
				try {
					file.delete();
				} catch (Exception e) {}
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
		}
	}

	/**
	 * 获取文件MD5串
	 */
	public static String getFileMd5(File file) {
		String fileMd5 = "";
		// Directories and missing paths skip hashing and return "".
		if (file.isFile()) {
			byte[] buffer = new byte[1024];
			int len;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigInt = new BigInteger(1, digest.digest());
				// toString(16) drops leading zero digits. For example, a digest starting with byte
				// 0x0a gives 31 hex chars, and the loop below prepends one "0" to restore the
				// fixed 32-character form.
				fileMd5 = bigInt.toString(16);
				if (fileMd5 != null) {
					int fileMd5Len = fileMd5.length();
					if (fileMd5Len != 32) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < 32 - fileMd5Len; i++) {
							sb.append("0");
						}
						fileMd5 = sb.append(fileMd5).toString();
					}
				} else {
					fileMd5 = "";
				}
			} catch (Exception e) {}

		}
		return fileMd5;
	}

	/**
	 * 获取目录下文件的MD5串
	 */
	public static Map<String, String> getFileMd5Map(File file, boolean recursive) {
		// The result is null when file is not a directory, and an empty map when the directory
		// holds nothing.
		Map<String, String> fileMd5Map = null;
		if (file.isDirectory()) {
			fileMd5Map = new HashMap<String, String>();
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory() && recursive) {
					// Nested results are merged into this map, keyed by each file's getPath().
					fileMd5Map.putAll(getFileMd5Map(f, recursive));
				} else {
					// When recursive is false, subdirectories land here too. getFileMd5 gives ""
					// for them, so they are stored with an empty hash.
					String fileMd5 = getFileMd5(f);
					if (fileMd5 != null) {
						fileMd5Map.put(f.getPath(), fileMd5);
					}
				}
			}
		}
		return fileMd5Map;
	}

	/**
	 * 拷贝文件
	 * @param oldPath
	 * @param newPath
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			File f = new File(newPath);
			// An existing target is deleted before the new stream is opened. The result of that
			// delete does not change the flow.
			if (f.exists()) {
				boolean delete = f.delete();
				if (!delete) {
					// 文件删除失败
				}
			}
			inStream = new FileInputStream(oldPath);
			fs = new FileOutputStream(newPath);
			// copyStream closes both streams, so nothing else is closed on success.
			return copyStream(inStream, fs);
		} catch (Exception ex) {
			ex.printStackTrace();
			IoUtils.closeQuietly(inStream);
		}
		return false;
	}

	/**
	 * 移动文件
	 * @param old
	 * @param newPath
	 */
	public static boolean moveFile(String old, String newPath) {
		boolean flag = false;
		// The source is deleted only after copyFile reports success. A failed copy leaves the
		// source untouched.
		if (copyFile(old, newPath)) {
			FileUtils.deleteRecursively(new File(old));
			flag = true;
		}
		return flag;
	}

	/**
	 * 拷贝数据流
	 * @param is
	 * @param os
	 */
	public static boolean copyStream(InputStream is, OutputStream os) {
		boolean res = false;
		// A null stream returns false without copying or closing anything.
		if (is != null && os != null) {
			try {
				IoUtils.copy(is, os);
				res = true;
			} catch (Exception e) {} finally {
				if (is != null) {
					IoUtils.closeQuietly(is);
				}
				if (os != null) {
					IoUtils.closeQuietly(os);
				}
			}
		}
		return res;
	}

	/**
	 * 复制单个文件的方法2
	 * @param oldPath
	 * @param newPath
	 */
	public static void copyFileSilently(String oldPath, String newPath) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileInputStream = new FileInputStream(oldPath); // 读入原文件
			fileOutputStream = new FileOutputStream(newPath);
			// copyChannel also closes the two channels.
			copyChannel(fileInputStream, fileOutputStream);
			fileInputStream.close();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fileInputStream);
			IoUtils.closeQuietly(fileOutputStream);
		}
	}

	public static void copyFileContent(File src, File tar) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileInputStream = new FileInputStream(src); // 读入原文件
			fileOutputStream = new FileOutputStream(tar);
			copyChannel(fileInputStream, fileOutputStream);
			fileInputStream.close();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fileInputStream);
			IoUtils.closeQuietly(fileOutputStream);
		}
	}

	/**
	 * 复制单个文件的方法3
	 * @param source
	 * @param target
	 */
	public static void copyChannel(FileInputStream source, FileOutputStream target) {
		try {
			int dataLength = 1024 * 1024;
			FileChannel in = source.getChannel();
			FileChannel out = target.getChannel();
			// The copy goes in 1 MiB chunks, and the last chunk shrinks to the remainder. For
			// example, 2.5 MiB moves as 1 MiB, 1 MiB, then 0.5 MiB. The source position is
			// advanced by hand after each transferTo.
			while (in.position() < in.size()) {
				if (in.size() - in.position() < dataLength) {
					dataLength = (int) (in.size() - in.position());
				}
				in.transferTo(in.position(), dataLength, out);
				in.position(in.position() + dataLength);
			}
			target.flush();
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean unzipFile(String zipPath, String targetDir) {
		ZipInputStream zipInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream fileOutputStream = null;
		FileInputStream fileInputStream = null;
		try {
			if (zipPath != null && targetDir != null) {
				fileInputStream = new FileInputStream(zipPath);
				zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
				ZipEntry zipEntry = null;

				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					try {
						int count = 0;
						byte buf[] = new byte[4096];
						String absPath = zipEntry.getName();

						// 解决可能含有/的问题
						File f = new File(targetDir + File.separator + absPath);
						// Entry names such as "../x" could resolve outside targetDir. The whole
						// unzip then fails with false.
						if (!isInsideDir(f, targetDir)) {
							throw new IOException("Zip entry outside target directory: " + absPath);
						}
						// A folder entry ("dir/") only makes the folder; writing it as a file
						// would block the entries inside it.
						if (zipEntry.isDirectory()) {
							f.mkdirs();
							// Clearing the reference keeps the finally block from closing the
							// previous entry's stream a second time.
							bufferedOutputStream = null;
							continue;
						}
						File parentFile = new File(f.getParent());
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}
						fileOutputStream = new FileOutputStream(f);
						bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096);
						while ((count = zipInputStream.read(buf, 0, 4096)) != -1) {
							bufferedOutputStream.write(buf, 0, count);
						}
						bufferedOutputStream.flush();
					} catch (Exception e) {
						// Any failure on one entry ends the whole unzip with false. Entries
						// already written stay on disk.
						return false;
					} finally {
						if (bufferedOutputStream != null) {
							try {
								bufferedOutputStream.close();
							} catch (Exception e) {
								return false;
							}
						}
					}
				}
				// Reached only after every entry was written, or created as a directory.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					return false;
				}
			}

			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (Exception e) {
					return false;
				}
			}
		}
	}

	public static boolean unzipStream(InputStream inStream, String absDir) {
		ZipInputStream in = null;
		FileOutputStream fout = null;
		try {
			in = new ZipInputStream(inStream);
			ZipEntry entry = in.getNextEntry();
			while (entry != null) {
				// Makes absDir with any missing parents; it runs once per entry.
				new File(absDir).mkdirs();
				if (!entry.isDirectory()) {
					File desFile = new File(absDir + File.separator + entry.getName());
					if (!isInsideDir(desFile, absDir)) {
						throw new IOException("Zip entry outside target directory: " + entry.getName());
					}
					desFile.getParentFile().mkdirs();
					desFile.createNewFile();
					fout = new FileOutputStream(desFile);
					int r;
					// The shared static buffer is reused for every file entry.
					while ((r = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
						fout.write(buffer, 0, r);
					}
					fout.close();
				} else {
					String dirName = entry.getName();
					// The trailing "/" of a directory entry name is stripped, so "res/" becomes
					// "res".
					dirName = dirName.substring(0, dirName.length() - 1);
					File desDir = new File(absDir + File.separator + dirName);
					if (!isInsideDir(desDir, absDir)) {
						throw new IOException("Zip entry outside target directory: " + entry.getName());
					}
					desDir.mkdirs();
				}
				entry = in.getNextEntry();
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					// Closing the ZipInputStream also closes the caller's inStream.
					in.close();
				} catch (Exception e) {
					return false;
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					return false;
				}

			}
		}
		return true;
	}

	private static boolean isInsideDir(File file, String dir) throws IOException {
		// Both paths are made canonical, which resolves ".." and symbolic links, and each is given
		// a trailing separator. For example, dir "/a/b" with entry "../c" gives "/a/c/", which
		// does not start with "/a/b/". The separator also stops "/a/bc" from counting as inside
		// "/a/b". A target equal to dir itself counts as inside.
		String base = new File(dir + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = file.getCanonicalPath() + File.separator;
		return target.startsWith(base);
	}

	/**
	 * 读取asset目录下文件。
	 * 
	 * @return content
	 */
	public static String readAssetText(Context context, String fileName) {
		String ret = "";
		String line;
		BufferedReader br = null;
		try {
			InputStreamReader ir = new InputStreamReader(context.getResources().getAssets().open(fileName));
			br = new BufferedReader(ir);
			while ((line = br.readLine()) != null) {
				// Every line, including the last, gets a "\n", so a one-line asset "x" returns
				// "x\n".
				ret += line;
				ret += "\n";
			}
		} catch (Exception e) {
			// On failure the literal text "error" is returned in place of the content.
			ret = "error";
		} finally {
			IoUtils.closeQuietly(br);
		}
		return ret;
	}

	/**
	 * 列出指定目录下文件
	 * */
	public static List<File> listFilesOnly(String path) {
		List<File> result = new ArrayList<File>();
		// A null path, a non-directory or a failure all give an empty list. Only regular files are
		// kept; subdirectories are left out.
		if (path != null) {
			try {
				File root = new File(path);
				if (root.isDirectory()) {
					File[] files = root.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.isFile()) {
								result.add(file);
							}
						}
					}
				}
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * 列出指定目录下文件，文件夹在前。
	 * */
	public static List<File> listFilesSorted(String path) {
		List<File> validFiles = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		if (path != null) {
			try {
				File root = new File(path);
				if (root.isDirectory()) {
					File[] files = root.listFiles();
					if (files != null) {
						for (File file : files) {
							// Unreadable entries are skipped in both groups.
							if (file.canRead()) {
								if (file.isDirectory()) {
									dirs.add(file);
								} else {
									validFiles.add(file);
								}
							}
						}
					}
				}
			} catch (Exception e) {}
			// Each group is sorted by name ignoring case, then the files are appended after the
			// directories. For example, [b.txt, Docs, a.txt] becomes [Docs, a.txt, b.txt].
			Collections.sort(dirs, new FileNameComparator());
			Collections.sort(validFiles, new FileNameComparator());
			dirs.addAll(validFiles);
		}
		return dirs;
	}

	/**
	 * 删除文件。
	 * */
	public static void deleteFiles(List<File> files) {
		if (files != null && files.size() != 0) {
			try {
				for (File file : files) {
					// File.delete leaves non-empty directories in place. Deletion stops at the
					// first exception.
					file.delete();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * 文件名称比较方法
	 * */
	public static class FileNameComparator implements Comparator<File> {
		/**
		 * These fields are overwritten on every comparison, so one comparator instance holds only
		 * the last call's values.
		 */
		String s1, s2;
		int v;

		@Override
		public int compare(File lhs, File rhs) {
			return compareFileNames(lhs, rhs);
		}

		public int compareFileNames(File lhs, File rhs) {
			s1 = lhs.getName();
			s2 = rhs.getName();
			// The result is negative, zero or positive, following compareToIgnoreCase on the bare
			// names without their parent paths.
			v = s1.compareToIgnoreCase(s2);
			return v;
		}
	}

	/**
	 * 拷贝整个文件夹下面的所有文件
	 *
	 * @param sourceDirPath 原文件夹
	 * @param targetDirPath 目标文件夹
	 */
	public static void copyDirectory(String sourceDirPath, String targetDirPath) {
		// Empty or null paths do nothing. A missing source or a source that is not a directory
		// also does nothing.
		if (!TextUtils.isEmpty(sourceDirPath) && !TextUtils.isEmpty(targetDirPath)) {
			File sourceDir = new File(sourceDirPath);
			if (sourceDir.exists() && sourceDir.isDirectory()) {
				File targetDir = new File(targetDirPath);
				if (!targetDir.exists()) {
					//目标文件夹不存在则创建
					targetDir.mkdirs();
				}
				// Trailing separators are added so that child paths can be built by simple
				// concatenation.
				if (!sourceDirPath.endsWith(File.separator)) {
					sourceDirPath = sourceDirPath + File.separator;
				}
				if (!targetDirPath.endsWith(File.separator)) {
					targetDirPath = targetDirPath + File.separator;
				}
				String[] sourceSubPaths = sourceDir.list();
				// An empty source directory still leaves the target directory created.
				if (sourceSubPaths != null && sourceSubPaths.length > 0) {
					for (String sourceSubPath : sourceSubPaths) {
						String currentSourceSub = sourceDirPath + sourceSubPath;
						String currentTargetSub = targetDirPath + sourceSubPath;
						File sourceSubDir = new File(currentSourceSub);
						if (sourceSubDir.isDirectory()) {
							copyDirectory(currentSourceSub, currentTargetSub);
						} else {
							// Files go through copyFile, which replaces any existing target file.
							// Its result is not checked, so one failed file does not stop the
							// rest.
							copyFile(currentSourceSub, currentTargetSub);
						}
					}
				}
			}
		}
	}

}
