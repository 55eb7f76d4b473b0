/*
 * Copies an open HTTP response body into a file from offset zero in 5 KB chunks, keeping a running
 * byte count that a polling caller reads through getDownloadedBytes and isFinished. The caller
 * stops it with setCancelled, which is checked only between chunks. Any failure, cancellation
 * included, sets the count to -1. Both streams and the connection are closed in the finally block.
 */
package com.brinotro.chocolateime.cloudword;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadThread extends Thread{
	private int downloadedBytes;
	private File file;
	private final int bufferSize;
	private HttpURLConnection connection;
	private volatile boolean finished;
	private volatile boolean cancelled;

	public DownloadThread(Downloader downloader, HttpURLConnection conn, File file) {
		this.downloadedBytes = 0;
		this.bufferSize = 1024 * 5;
		this.finished = false;
		 this.cancelled = false;
		this.file = file;
		connection = conn;
	}

	public void run() {
		InputStream is = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[bufferSize];
		try {
			is = connection.getInputStream();
			// Mode "rwd" writes each change to the file's content synchronously to the storage
			// device.
			fos = new RandomAccessFile(file,"rwd");
			fos.seek(0);
			int size = is.read(buf, 0, bufferSize);
			while (size != -1) {
				// A blocked read is not interrupted by this flag, so cancelling takes effect only
				// after the next chunk arrives. The exception thrown here ends in the catch below,
				// which turns the count into -1.
				if (cancelled) {
					fos.close();
					is.close();
					throw new RuntimeException("server no response ");
				}
				fos.write(buf, 0, size);
				downloadedBytes += size;
				size = is.read(buf, 0, bufferSize);
			}
			finished = true;
		} catch (Exception e) {
			// -1 tells the downloader that the transfer failed
			downloadedBytes = -1;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				connection.disconnect();
			} catch (Exception e) {

			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
