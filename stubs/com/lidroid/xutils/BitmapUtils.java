package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.a.a.a_2;
import com.lidroid.xutils.a.a.b_2;
import com.lidroid.xutils.a.c_2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the bundled image loader (the ProGuard names are the callers'). It loads http(s)
 * URLs and local file paths on worker threads, scales each bitmap down to its view (or the screen)
 * while decoding, keeps decoded bitmaps in a memory cache bounded in bytes and downloaded files in
 * a disk cache bounded in bytes, and calls back on the main thread. A result is dropped when its
 * view has been given another uri meanwhile.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15000;
    /** The names of the disk cache's files: an MD5 of the uri in hex. */
    private static final FileFilter CACHE_FILES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().matches("[0-9a-f]{32}");
        }
    };

    private final Context context;
    private final File diskCacheDir;
    private final long diskCacheSize;
    private final LruCache<String, Bitmap> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The uri each view was last given; touched on the main thread only. */
    private final Map<View, String> boundUris = new WeakHashMap<View, String>();
    private final c_2 defaultConfig = new c_2();
    private volatile boolean diskCacheEnabled = true;

    public BitmapUtils(Context context, String diskCacheDir, int memoryCacheSize, int diskCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCacheDir != null ? new File(diskCacheDir) : this.context.getCacheDir();
        this.diskCacheSize = diskCacheSize;
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Keeps downloaded files in the disk cache when set (the default). */
    public void d(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    /** Sets the default config's loading and failure image. */
    public void b(Drawable drawable) {
        defaultConfig.a(drawable);
        defaultConfig.b(drawable);
    }

    /** A copy of the default config, for one display call. */
    public c_2 n() {
        return defaultConfig.copy();
    }

    /**
     * Shows the image at the uri in the view: at once from the memory cache, else the config's
     * loading image first and the loaded bitmap (or the failure image) later, on the main thread.
     */
    public <T extends View> void a(final T container, final String uri, c_2 config, final a_2<T> callback) {
        final c_2 cfg = config != null ? config : n();
        if (TextUtils.isEmpty(uri)) {
            boundUris.remove(container);
            callback.a(container, uri, cfg.getFailedDrawable());
            return;
        }
        boundUris.put(container, uri);
        final int width = cfg.isShowOriginal() ? 0 : targetSize(container, true);
        final int height = cfg.isShowOriginal() ? 0 : targetSize(container, false);
        final String key = uri + "@" + width + "x" + height;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            callback.a(container, uri, cached, cfg, b_2.MEMORY_CACHE);
            return;
        }
        callback.a(container, cfg.getLoadingDrawable());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final b_2[] from = { b_2.URI };
                final Bitmap bitmap = load(uri, width, height, from);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(key, bitmap);
                        }
                        if (!uri.equals(boundUris.get(container))) {
                            return;
                        }
                        if (bitmap != null) {
                            callback.a(container, uri, bitmap, cfg, from[0]);
                        } else {
                            callback.a(container, uri, cfg.getFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    /** The view's size, else its layout size, else the screen's. */
    private static int targetSize(View view, boolean horizontal) {
        int size = horizontal ? view.getWidth() : view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (size <= 0 && params != null) {
            size = horizontal ? params.width : params.height;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return size > 0 ? size : horizontal ? metrics.widthPixels : metrics.heightPixels;
    }

    /** Loads on a worker thread; returns null on failure. */
    private Bitmap load(String uri, int width, int height, b_2[] from) {
        boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
        File file = null;
        boolean temporary = false;
        try {
            if (!remote) {
                file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            } else if (diskCacheEnabled) {
                file = new File(diskCacheDir, md5(uri));
                if (file.exists()) {
                    from[0] = b_2.DISK_CACHE;
                    file.setLastModified(System.currentTimeMillis());
                } else {
                    download(uri, file);
                }
            } else {
                file = File.createTempFile("download", null, context.getCacheDir());
                temporary = true;
                download(uri, file);
            }
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            Bitmap bitmap = decode(file, width, height);
            if (bitmap == null && remote) {
                // A file that doesn't decode is fetched again next time.
                file.delete();
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, "Failed to load " + uri, e);
            return null;
        } finally {
            if (temporary) {
                file.delete();
            } else if (remote) {
                trimDiskCache();
            }
        }
    }

    private static void download(String uri, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        File partial = new File(file.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (!partial.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            com.lidroid.xutils.f.c.a(in);
            com.lidroid.xutils.f.c.a(out);
            partial.delete();
            connection.disconnect();
        }
    }

    /** Decodes, halving the size while it stays at least the target size (0 keeps it whole). */
    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Deletes the least recently used files until the disk cache fits its size. */
    private synchronized void trimDiskCache() {
        File[] files = diskCacheDir.listFiles(CACHE_FILES);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
