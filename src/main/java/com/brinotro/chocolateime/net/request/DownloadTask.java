/*
 * Downloads a URL into a temporary file beside the target, resuming from a partial file left by an
 * earlier attempt. The constructor picks a start offset from that file, fillParams sends it as a
 * Range header, onHeaders reads the server's real offset and total size, and parseStream writes
 * the body there and renames the file onto the target once it is complete.
 */
package com.brinotro.chocolateime.net.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.http.HttpRequester;
import com.brinotro.chocolateime.util.Logger;

public class DownloadTask extends ApiRequest {
  private static final String TAG = DownloadTask.class.getSimpleName();

  /**
   * Full resource size from Content-Range; it stays 0 when no such header arrives, which
   * parseStream treats as a server without range support.
   */
  private long totalSize;
  private long downloadedBytes;
  private long startOffset;
  /**
   * Offset the server actually starts from, per Content-Range; writing seeks here, so the server's
   * choice wins over startOffset, and overlapping bytes from earlier runs are overwritten.
   */
  private long serverOffset;

  private String url;
  private String targetPath;
  private String tempPath;
  private ProgressListener listener;

  private AppException writeError;

  private Pattern contentRangePattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

  public DownloadTask(String url, String targetPath) {
    this.cacheEnabled = false;
    this.forceRefresh = true;
    this.method = HttpMethod.GET;

    this.url = url;
    this.targetPath = targetPath;
    this.tempPath = tempPathFor(targetPath);
    this.listener = null;
    this.totalSize = 0;

    prepareTempFile();
  }

  public DownloadTask(String url, String targetPath, ProgressListener listener) {
    this(url, targetPath);
    this.listener = listener;
  }

  /**
   * Hook called with the target path after a complete download has been renamed into place; it
   * does nothing by default.
   */
  protected void onPathReady(String path) {
  }

  @Override
  protected void fillParams(Map<String, String> reqHeaderFields) {
    // With startOffset 3976 this sends "bytes=3976-", asking for everything from that byte on.
    String range = "bytes=" + startOffset + "-";
    Logger.info("Range" + range);
    reqHeaderFields.put("Range", range);
  }

  @Override
  protected String getRequestUrl() {
    return url;
  }

  @Override
  protected void fillBody(Map<String, Object> queryParams) {
  }

  @Override
  protected void onHeaders(Header[] headers) {
    for (Header h : headers) {
      if (!h.getName().equalsIgnoreCase("Content-Range")) {
        continue;
      }
      String value = h.getValue();
      Logger.info("Header:" + h.toString() + "Value:" + value);
      Matcher matcher = contentRangePattern.matcher(value);
      if (matcher.find()) {
        MatchResult matchResult = matcher.toMatchResult();
        // For "bytes 3976-9999/10000", serverOffset becomes 3976 and totalSize 10000; the end
        // value is only logged.
        String s = matchResult.group(1), e = matchResult.group(2), total = matchResult.group(3);
        serverOffset = Long.parseLong(s);
        totalSize = Long.parseLong(total);
        Logger.info("handleHeaders, s " + s + "; e " + e + "; total: " + total);
      }
    }
  }

  @Override
  public void execute() throws Exception {
    try {
      super.execute();
    } catch (AppException e) {
      throw e;
    }
  }

  @Override
  protected void parseStream(InputStream content) throws Exception {
    final String TAG = DownloadTask.TAG + "-" + httpClient.hashCode();
    if (content != null) {
      checkCancelled();

      downloadedBytes = writeStream(content, tempPath);
      File target = new File(targetPath);

      File downloadedFile = new File(tempPath);
      long filesize = downloadedFile.exists() ? downloadedFile.length() : 0;
      Logger.debug(TAG, "Downloaded: " + downloadedBytes + "B, tempFileSize: " + filesize + "B, Total: " + totalSize + "B");

      // With range support the file counts as complete only when its length equals the total;
      // otherwise the temporary file is kept so a later task can resume.
      if (totalSize != 0) {
        if (filesize == totalSize) {
          if (target.exists()) target.delete();
          downloadedFile.renameTo(target);
          onPathReady(targetPath);
        } else if (writeError != null) {
          throw writeError;
        } else {
          throw new IOException("Incomplete download: " + filesize + "/" + totalSize);
        }
      } else { // not support range
        Logger.debug(DownloadTask.TAG, "Range is not supported");
        if (writeError != null) {
          downloadedFile.delete();
          throw writeError;
        } else {
          if (target.exists()) target.delete();
          downloadedFile.renameTo(target);
          onPathReady(targetPath);
        }
      }
    }
  }

  /**
   * Bytes written by this task's run only, not those already in the temporary file.
   */
  public long getDownloadedBytes() {
    return downloadedBytes;
  }

  public String getTempPath() {
    return tempPath;
  }

  private long writeStream(InputStream is, String outputPath) {
    long total = totalSize != 0 ? totalSize : contentLength;

    Logger.info("total: " + total);
    long downloadedBytes = 0;
    RandomAccessFile fos = null;
    try {
      File file = new File(outputPath);
      try {
        // "rwd" mode writes file content synchronously to the device; if opening fails, the parent
        // directories and file are created and opening is retried once.
        fos = new RandomAccessFile(file, "rwd");
      } catch (FileNotFoundException e) {
        file.getParentFile().mkdirs();
        file.createNewFile();
        fos = new RandomAccessFile(file, "rwd");
      }
      fos.seek(serverOffset);

      int len = -1;
      byte[] buff = new byte[4096];
      while (-1 != (len = is.read(buff))) {
        fos.write(buff, 0, len);
        downloadedBytes += len;
        if (listener != null) {
          // Counts bytes from earlier runs too: serverOffset 3976 plus 1000 new bytes, over a
          // total of 10000, gives 49.
          int progress = (int) ((serverOffset + downloadedBytes) * 100 / total);
          listener.onProgress(progress);
        }
      }
    } catch (Exception e) {
      // The error is stored, not thrown, so both streams still close and parseStream decides after
      // checking the file size.
      writeError = HttpRequester.wrapException(httpClient.isAborted(), e);
    } finally {

      try {
        if (fos != null)
          fos.close();
        is.close();
      } catch (Exception e) {
      }
    }
    return downloadedBytes;
  }

  private void prepareTempFile() {
    File f = new File(tempPath);
    if (f.exists()) {
      // Resumes 1024 bytes before the end of the partial file, re-fetching its tail: a 5000-byte
      // file gives 3976, and a 500-byte file gives 0.
      startOffset = f.length() - 1024;
      if (startOffset < 0) {
        startOffset = 0;
      }
    } else {
      try {
        f.createNewFile();
      } catch (IOException e) {
        f.getParentFile().mkdirs();
        try {
          f.createNewFile();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      startOffset = 0;
    }
  }

  private String tempPathFor(String path) {
    return path + ".dltmp";
  }
}
