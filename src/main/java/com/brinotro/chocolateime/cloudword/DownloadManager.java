/*
 * Runs file downloads either immediately through Downloader.startAsync or through a shared queue
 * served by worker threads, and tracks which downloads are pending or running. enqueueDownload
 * adds a Downloader to the static taskQueue and notifies a waiting worker. Each DownloadThread
 * polls the queue under its lock and runs the job outside it. getInstance creates the singleton
 * and, on every call, starts any worker that was never started or has terminated. activeKeys is a
 * separate key set guarded by the instance lock, which downloadInternal checks to skip a URL
 * already marked active.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.thread.StoppableThread;
import com.brinotro.octopusime.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;

    /**
     * Status codes passed to StatusListener.onStatus; this class itself sends FLAG_UPDATE when
     * queuing and FLAG_CANCEL when cancelling.
     */
    public static final int FLAG_DOWNLOAD = 0x1000;
    public static final int FLAG_UPDATE   = 0x1001;
    public static final int FLAG_CHECK    = 0x1002;
    public static final int FLAG_CANCEL   = 0x1003;
    public static final int FLAG_PAUSE    = 0x1004;
    public static final int FLAG_RESUME   = 0x1005;
    public static final int FLAG_RETRY    = 0x1006;
    public static final int FLAG_DONE     = 0x1007;
    public static final String FEEDBACK_URL = "http://ime.keyboard.example/1/feedback/send";

    public static final String UPDATE_CHECK_URL = "http://ime.keyboard.example/ime/check_update?";
    public static String cacheDir;
    public static final String VOICE_DIR = "voice";
    public static final String HOTWORD_DIR = "hotword";
    public static final String HOTWORD_BE_DIR = "hotword_be";
    public static final String UPDATE_WORDS_FILE  = "update_words.bin";
    public static final String PY_TEMP_FILE = "py_gbk_level1_96k_digit.le.temp";

    public static final String CLOUD_ICON_DIR = "vertical_cloud_icon";
    public static final String CLOUD_ICON_ZIP = "cloudIcon.zip";

    public static final String GIF_WORDS_DIR = "gifwords";
    public static final String GIF_WORDS_JSON = "gifWords.json";
    public static final String GIF_DIR = "gif";

    public static String apkName = "ChocoloateIME.apk";
    public static String voiceApkName = "voice.apk";
    public static String emojiApkName = "emoji.apk";
    public static String softwareApkName = "software_apk";

    /**
     * Debug and alpha builds use a separate engine directory, which also becomes part of the
     * default downloadUrl.
     */
    public static final String ENGINE_DIR = (AppConfig.buildType == AppConfig.BuildType.DBG || AppConfig.buildType == AppConfig.BuildType.ALPHA)
            ? "words_engine_dbg"
            : "words_engine";

    /**
     * Default engine download location; setDownloadUrl replaces it for the whole process.
     */
    private static String downloadUrl = "http://downloads.storage.example/repository/" + ENGINE_DIR
            + "/py_gbk_level1_96k_digit.le";

    /**
     * Shared by all workers and used as the lock and wait/notify monitor for both the queue and
     * worker inspection.
     */
    private static final LinkedList<Downloader> taskQueue = new LinkedList<Downloader>();

    /**
     * Worker count; the threads array is sized from it when the class loads.
     */
    public static int threadCount = 2;
    private static DownloadThread[] threads = new DownloadThread[threadCount];

    /**
     * Keys in use, each mapped to true; only containsKey is consulted.
     */
    private Map<String, Boolean> activeKeys = new HashMap<String, Boolean>();

    /**
     * Both add and remove ignore null keys; adding an existing key or removing a missing one has
     * no effect.
     */
    public synchronized void addActive(String key) {
        if (key != null && !activeKeys.containsKey(key)) {
            activeKeys.put(key, true);
        }
    }

    public synchronized void removeActive(String key) {
        if (key != null && activeKeys.containsKey(key)) {
            activeKeys.remove(key);
        }
    }

    public synchronized boolean isActive(String key) {
        if (key == null) {
            return false;
        }
        return activeKeys.containsKey(key);
    }

    /**
     * Each call also checks every worker slot through ensureThread.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        for (int i = 0; i < threadCount; i++) {
            ensureThread(i);
        }

        return instance;
    }

    /**
     * Starts a worker in an empty slot, starts one still in the NEW state, and replaces one that
     * has TERMINATED, for example after its loop broke on an exception; running or waiting workers
     * are left alone.
     */
    private static void ensureThread(int id) {
        if (id < 0 || id > threadCount) {
            return;
        }
        if (threads[id] == null) {
            threads[id] = new DownloadThread();
            threads[id].start();
        } else {
            Thread.State state = threads[id].getState();
            if (state == Thread.State.NEW) {
                threads[id].start();
            } else if (state == Thread.State.TERMINATED) {
                threads[id] = new DownloadThread();
                threads[id].start();
            }
        }
    }
    
    /**
     * Same as downloadInternal with silentDownload false; preAction and autoInstall fill its
     * description and autoClear parameters.
     */
    public void download(final String url, final String dir, final String filename, final String displayName,
                         final String preAction, final long fileSize, final boolean notification,
                         final boolean showDownloadHint, final boolean autoInstall, StatusListener listener) {
        downloadInternal(url, dir, filename, displayName, preAction, fileSize, notification,
                         showDownloadHint, autoInstall, false, listener);
    }

    /**
     * Starts the Downloader at once without using the queue; if the URL is already marked active,
     * it only shows the downloading toast, and only when hint is set.
     */
    public void downloadInternal(String url, String dir, String filename, String displayName,
                                 String description, long size, boolean notification,
                                 boolean hint, boolean autoClear, boolean silentDownload,
                                 StatusListener listener) {
        if (isActive(url)) {
            if (hint) {
                ChocolateIME.showToast(String.format(ChocolateIME.appContext.getString(R.string.hint_downloading),
                                             displayName));
            }
            return;
        }
        new Downloader(url, dir, filename, displayName, description, size, notification,
                       autoClear, silentDownload, listener).startAsync();
    }

    /**
     * Skips a URL that is already queued or running, showing the toast when hint is set.
     */
    public void enqueueDownload(String url, String dir, String filename, String displayName,
                                String description, long size, boolean notification, boolean hint,
                                boolean autoClear, StatusListener listener) {
        if (isQueued(url)) {
            if (hint) {
                ChocolateIME.showToast(String.format(ChocolateIME.appContext.getString(R.string.hint_downloading),
                                             displayName));
            }
            return;
        }
        
        Downloader downloader = new Downloader(url, dir, filename, displayName, description, size,
                                               notification, autoClear, listener);
        // The listener hears FLAG_UPDATE with code 0 before the job is queued; notify wakes at
        // most one waiting worker, which matches the single job added.
        synchronized (taskQueue) {
            String[] args = {url};
            if (listener != null) {
                listener.onStatus(FLAG_UPDATE, 0, args);
            }
            taskQueue.offer(downloader);
            taskQueue.notify();
        }
    }

    /**
     * True if the URL is waiting in the queue or is the current, uncancelled job of any worker;
     * the check runs under the queue lock, so workers cannot poll during it.
     */
    public boolean isQueued(String url) {
        synchronized (taskQueue) {
            for (Downloader item : taskQueue) {
                if (item.getUrl().equals(url)) {
                    return true;
                }
            }

            for (DownloadThread t : threads) {
                Downloader current = t.getCurrent();
                if (current != null && current.getUrl().equals(url) && !current.isCancelled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first queued match and cancels the first running match; breaking right after
     * remove keeps the for-each iterator from failing on the changed list. The listener gets
     * FLAG_CANCEL with code -1 whether or not anything matched.
     */
    public void cancelDownload(String url, StatusListener listener) {
        synchronized (taskQueue) {
            if (taskQueue != null) {
                for (Downloader item : taskQueue) {
                    if (item.getUrl().equals(url)) {
                        taskQueue.remove(item);
                        break;
                    }
                }
            }

            for (DownloadThread t : threads) {
                Downloader current = t.getCurrent();
                if (current != null && current.getUrl().equals(url)) {
                    current.cancel();
                    break;
                }
            }
            String[] args = {url};
            if (listener != null) {
                listener.onStatus(FLAG_CANCEL, -1, args);
            }
        }
    }

    /**
     * Tells each queued Downloader it was cancelled, with code 0, before clearing the queue, then
     * cancels every worker's current job.
     */
    public void cancelAll() {
        synchronized (taskQueue) {
            for (Downloader item : taskQueue) {
                item.reportState(FLAG_CANCEL, 0);
            }
            taskQueue.clear();

            for (DownloadThread t : threads) {
                Downloader current = t.getCurrent();
                if (current != null) {
                    current.cancel();
                }
            }
        }
    }

    public static void setDownloadUrl(String downloadUrl) {
        DownloadManager.downloadUrl = downloadUrl;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Worker that keeps taking jobs from taskQueue until it is interrupted or an exception
     * escapes.
     */
    private static class DownloadThread extends StoppableThread {
        private boolean stopRequested = false;
        private Downloader current;

        /**
         * Also sets stopRequested so the loop ends; an interrupted wait throws, which breaks the
         * loop.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            stopRequested = true;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // current is reassigned under the lock, so isQueued and the cancel methods see
                    // a consistent value; it becomes null when the queue is empty.
                    synchronized (taskQueue) {
                        current = taskQueue.poll();
                        if (current == null) {
                            // Waits for enqueueDownload's notify; continue rechecks stopRequested
                            // before polling again.
                            taskQueue.wait();
                            continue;
                        }
                    }

                    // Runs outside the lock so other workers and callers can use the queue
                    // meanwhile.
                    current.startSafely();
                } catch (Exception e) {
                    // Any exception ends this worker; a later getInstance call replaces the
                    // terminated thread.
                    break;
                }
            }
        }

        /**
         * Job this worker last polled, read by isQueued and the cancel methods.
         */
        public Downloader getCurrent() {
            return (current != null) ? current : null;
        }
    }
}
