package com.brinotro.chocolateime.handwriting;

import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.ColorChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 手写管理: keeps the stroke track of the current round, hands it to the recognizer
 * (HwCloudRecognizer) and looks after the multi-character library, the zip file named by
 * SinoHwrRecognizer.DATA_PATH_MULTI under public storage.
 */
public class HandwritingManager {
    /** 手写库下载地址 */
    private static final String LIBRARY_URL = "http://downloads.storage.example/repository/handwriting/"
            + SinoHwrRecognizer.DATA_PATH_MULTI;

    /** 手写库加载线程 */
    public static Thread loadThread;

    private static HandwritingManager instance;

    /** 识别引擎 */
    private final HandwritingEngine engine;

    /** The engine has been prepared since it was last released. */
    private boolean prepared;

    /** 手写库已加载 */
    private volatile boolean libraryReady;

    /** 识别语言 */
    private int language;

    /**
     * The track sent to the recognizer: "x,y," for each point and "-1,0," after each stroke, in
     * raw screen coordinates.
     */
    private final StringBuilder strokePoints = new StringBuilder();

    private HandwritingManager() {
        // Built on the thread of the first call, the UI thread, so the engine's handler runs there.
        engine = HwCloudRecognizer.getInstance();
    }

    public static synchronized HandwritingManager getInstance() {
        if (instance == null) {
            instance = new HandwritingManager();
        }
        return instance;
    }

    public boolean isLibraryReady() {
        return libraryReady;
    }

    /**
     * Loads the library on loadThread, then reports 0 to the listener if it is there and readable,
     * otherwise 1. The listener may be null.
     */
    public void loadLibraryAsync(final ColorChangeListener listener) {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(StoragePaths.getPublicStoragePath() + SinoHwrRecognizer.DATA_PATH_MULTI);
                try {
                    new ZipFile(file).close();
                    libraryReady = true;
                } catch (IOException e) {
                    libraryReady = false;
                }
                if (listener != null) {
                    listener.onColorChanged(libraryReady ? 0 : 1);
                }
            }
        }, "HandwritingLibraryLoad");
        loadThread.start();
    }

    /** Downloads the library to public storage; the listener gets the download's states. */
    public void downloadLibrary(StatusListener listener) {
        DownloadManager.getInstance().download(LIBRARY_URL, StoragePaths.getPublicStoragePath(),
                SinoHwrRecognizer.DATA_PATH_MULTI, "", "", 0, false, false, false, listener);
    }

    /** Closes the board and its recognition thread, releases the engine and unloads the library. */
    public void releaseAll() {
        HandwritingBoard.releaseAll();
        engine.release();
        prepared = false;
        libraryReady = false;
        clearStrokePoints();
    }

    public synchronized void clearStrokePoints() {
        strokePoints.setLength(0);
        StrokeBuffer.getInstance().clear();
    }

    public synchronized void addStrokePoint(int x, int y) {
        strokePoints.append(x).append(',').append(y).append(',');
    }

    public synchronized void endStroke() {
        strokePoints.append("-1,0,");
    }

    /** The track with its end mark, such as "10,20,12,24,-1,0,-1,-1" for a single stroke. */
    public synchronized String getStrokePointsString() {
        return strokePoints + "-1,-1";
    }

    /** The engine's mode: the handwriting mode the user chose. */
    public int getRecognizerMode() {
        return engine.getMode();
    }

    /** 设置识别语言. The cloud recognizer takes its language from its mode. */
    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * Starts one round on the engine with the current track. An engine that can't run answers at
     * once with code 1 (init failure).
     */
    public void recognize(HandwritingEngine.Callback callback) {
        if (!engine.isAvailable()) {
            callback.onRecognized(1, null);
            return;
        }
        if (!prepared) {
            engine.prepare();
            prepared = true;
        }
        engine.startRecognition(callback);
    }
}
