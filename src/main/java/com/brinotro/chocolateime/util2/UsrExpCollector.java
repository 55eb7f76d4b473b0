package com.brinotro.chocolateime.util2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.task.BroadcastUploadTask;
import com.brinotro.chocolateime.task.UploadListener;
import com.brinotro.chocolateime.util.IoUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

/**
 * The user experience log, kept only while the user takes part in the experience improvement
 * plan. Records go to a buffer, then into an encrypted log file in getCacheDir() named
 * usr_exp_&lt;time&gt;.v5, with ".tmp" added while the file is still being written; the key of
 * the version 5 cipher is the name without ".tmp", which is how DecryptActivity reads it back. A
 * file that is full loses ".tmp" and is announced with ACTION_FILE_WROTE. Every UPLOAD_INTERVAL
 * the timer announces ACTION_WAITING and uploads the finished files, deleting each one the server
 * accepts.
 */
public class UsrExpCollector {

    public static final String ACTION_FILE_WROTE = "com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_FILE_WROTE";
    public static final String ACTION_WAITING = "com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_WAITING";
    public static final String EXTRA_FILE_PATH = "com.brinotro.chocolateime.util.UsesrExpCollector.EXTRA_FILE_PATH";

    private static final String UPLOAD_URL = "http://log.example/usr_exp";
    private static final int VERSION = 5;
    private static final String FILE_PREFIX = "usr_exp_";
    private static final String FILE_SUFFIX = ".v" + VERSION;
    private static final String TMP_SUFFIX = ".tmp";
    private static final long MAX_FILE_SIZE = 16 * 1024;
    private static final long UPLOAD_INTERVAL = 30 * 60 * 1000L;
    /**
     * The timer's message, handled by FlushMessageCallback.
     */
    private static final int MSG_UPLOAD = 1000;

    private static int level;
    private static final StringBuilder buffer = new StringBuilder();
    /**
     * The file being written, or null before the first flush and after a file is finished.
     */
    private static File currentFile;
    private static final Handler timer = new Handler(Looper.getMainLooper(), new FlushMessageCallback());

    static {
        timer.sendEmptyMessageDelayed(MSG_UPLOAD, UPLOAD_INTERVAL);
    }

    /**
     * The place the user is in (such as 103, the voice panel); each record carries it.
     */
    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLevel() {
        return level;
    }

    public static String getCacheDir() {
        File dir = new File(ChocolateIME.appContext.getCacheDir(), "usr_exp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static boolean isEnabled() {
        return AppSettings.loadUserExpImprovePlans(false);
    }

    /**
     * One record: time, level, event and data, tab separated and ended by a carriage return.
     */
    private static synchronized void record(String event, String data) {
        if (!isEnabled()) {
            return;
        }
        buffer.append(System.currentTimeMillis()).append('\t').append(level).append('\t')
                .append(event).append('\t').append(data).append('\r');
    }

    /**
     * Records the keyboard adjustments (the offset preferences) as they stand.
     */
    public static void reportParams() {
        StringBuilder params = new StringBuilder();
        Map<String, ?> offsets = ChocolateIME.appContext.getSharedPreferences("offset", 0).getAll();
        for (Map.Entry<String, ?> entry : offsets.entrySet()) {
            if (params.length() > 0) {
                params.append(',');
            }
            params.append(entry.getKey()).append('=').append(entry.getValue());
        }
        record("params", params.toString());
    }

    /**
     * Appends the buffered records to the current log file and returns its path, or null when
     * there was nothing to write or the write failed (the records then stay buffered).
     */
    public static synchronized String flushToFile() {
        if (buffer.length() == 0) {
            return null;
        }
        if (currentFile == null) {
            currentFile = new File(getCacheDir(), FILE_PREFIX + System.currentTimeMillis() + FILE_SUFFIX + TMP_SUFFIX);
        }
        EncryptedRandomAccessFile out = null;
        try {
            out = EncryptedFileFactory.create(VERSION, currentFile, "rw", true, keyOf(currentFile));
            out.seek(out.length());
            out.write(buffer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
        buffer.setLength(0);
        String path = currentFile.getAbsolutePath();
        if (currentFile.length() >= MAX_FILE_SIZE) {
            path = finishCurrentFile();
        }
        return path;
    }

    /**
     * The cipher key: the file name without ".tmp".
     */
    private static String keyOf(File file) {
        String name = file.getName();
        return name.endsWith(TMP_SUFFIX) ? name.substring(0, name.length() - TMP_SUFFIX.length()) : name;
    }

    /**
     * Drops ".tmp" from the current file, announces it and returns its new path.
     */
    private static synchronized String finishCurrentFile() {
        File finished = new File(currentFile.getParentFile(), keyOf(currentFile));
        String path = currentFile.renameTo(finished) ? finished.getAbsolutePath() : currentFile.getAbsolutePath();
        currentFile = null;
        Intent intent = new Intent(ACTION_FILE_WROTE);
        intent.putExtra(EXTRA_FILE_PATH, path);
        ChocolateIME.appContext.sendBroadcast(intent);
        return path;
    }

    /**
     * Finishes every log file still marked ".tmp", such as those an earlier version left, so that
     * the next upload takes them.
     */
    public static synchronized void archiveLogs() {
        flushToFile();
        File[] tmpFiles = new File(getCacheDir()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(FILE_PREFIX) && name.endsWith(TMP_SUFFIX);
            }
        });
        if (tmpFiles == null) {
            return;
        }
        for (File f : tmpFiles) {
            if (currentFile != null && f.equals(currentFile)) {
                finishCurrentFile();
            } else {
                f.renameTo(new File(f.getParentFile(), keyOf(f)));
            }
        }
    }

    /**
     * The timer's work: announces ACTION_WAITING (a listener may flush and show the log), uploads
     * the finished files on a worker thread and starts the next interval.
     */
    public static void sendWaitingBroadcast() {
        ChocolateIME.appContext.sendBroadcast(new Intent(ACTION_WAITING));
        new Thread() {
            @Override
            public void run() {
                try {
                    new SyncTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        timer.removeMessages(MSG_UPLOAD);
        timer.sendEmptyMessageDelayed(MSG_UPLOAD, UPLOAD_INTERVAL);
    }

    /**
     * Runs the timer's work now; the next interval counts from here.
     */
    public static void resetUploadTimer() {
        timer.removeMessages(MSG_UPLOAD);
        timer.sendEmptyMessage(MSG_UPLOAD);
    }

    /**
     * Finishes the current log and uploads every finished log, one request each; a file the
     * server accepts is deleted, the others wait for the next upload.
     */
    public static class Uploader {
        public void execute() throws Exception {
            if (!isEnabled()) {
                return;
            }
            archiveLogs();
            File[] logs = new File(getCacheDir()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX);
                }
            });
            if (logs == null) {
                return;
            }
            for (final File log : logs) {
                BroadcastUploadTask task = new BroadcastUploadTask(UPLOAD_URL, log);
                task.setListener(new UploadListener() {
                    @Override
                    public void onResult(int status) {
                        if (status == 0) {
                            log.delete();
                        }
                    }
                });
                task.execute();
            }
        }
    }
}
