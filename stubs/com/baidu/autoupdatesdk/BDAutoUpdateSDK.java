/*
 * Stand-in for the Baidu auto-update SDK, served by no registry. No update server is reached: a
 * check finds no update unless a test has set one through setUpdate. A download fetches the
 * update's URL for real, into the app's files, with progress; install hands the file to the
 * system's package installer. Callbacks come on the main thread.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {
    private static AppUpdateInfo update;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The update that the next checks find; null means none. */
    public static void setUpdate(AppUpdateInfo info) {
        update = info;
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo found = update;
        // The context is ignored, and the second argument is always null, so no already-downloaded
        // update is ever offered for install; the real SDK can report one.
        handler.post(() -> callback.onCheckUpdateCallback(found, null));
    }

    public static void cpUpdateDownload(Context context, final AppUpdateInfo info,
            final CPUpdateDownloadCallback callback) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File file = new File(dir != null ? dir : context.getFilesDir(),
                "update_" + info.getAppVersionCode() + ".apk");
        new Thread(() -> {
            handler.post(callback::onStart);
            try {
                download(info, file, callback);
                handler.post(() -> callback.onDownloadComplete(file.getPath()));
            } catch (IOException e) {
                file.delete();
                handler.post(() -> callback.onFail(e, e.getMessage()));
            }
        }).start();
    }

    private static void download(AppUpdateInfo info, File file,
            final CPUpdateDownloadCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getAppUrl()).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            final long size = conn.getContentLength() > 0 ? conn.getContentLength()
                    : info.getAppSize();
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long received = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                    received += n;
                    final int percent = size > 0 ? (int) Math.min(100, received * 100 / size) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long rcv = received;
                        handler.post(() -> callback.onPercent(percent, rcv, size));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static void cpUpdateInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
