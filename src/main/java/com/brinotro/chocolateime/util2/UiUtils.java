/*
 * Gathers static helpers for an Android input method: a night-mode color filter built from
 * KeyboardTheme.brightnessOffset and applied to paints, drawables and view trees; device, package,
 * memory and CPU queries; bitmap capture, scaling and PNG saving; toasts and popup hints placed
 * over the keyboard; and hashing, stream and URL helpers. Several static fields are shared state:
 * colorFilter and colorFilterLevel cache the night-mode filter, while popupWindow, hintView and
 * notificationView are built once and reused by later toasts. Static initializers call dpToPixels,
 * so ChocolateIME.appContext must be set before the class is first used. Toasts requested off the
 * main thread are posted to ChocolateIME.handler, and popup and toast timers are queued on the
 * static handler. Nested classes check build.prop properties, wrap a string map for serialization,
 * and keep emoji files in step between an external directory and the app's files directory.
 */
package com.brinotro.chocolateime.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.broadcastreceiver.NetworkConnectChangedReceiver;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util.DeviceId;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.view.FloatHintDrawable;
import com.brinotro.chocolateime.view.FloatHintPopup;
import com.brinotro.octopusime.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 版本兼容、界面计算、辅助UI类
 */
public class UiUtils {
    public static final int GRAVITY_CENTER = Gravity.CENTER;

    public static final String HTTP_PREFIX = "http://";

    /**
     * Cache for getMaxHeapSize; 0 means the runtime has not been asked yet.
     */
    private static long maxMemory = 0;

    /**
     * Offset the cached colorFilter was built for; updateColorFilter rebuilds only when
     * KeyboardTheme.brightnessOffset differs from it, and tintColor scales colors by it.
     */
    private static int colorFilterLevel = 0;
    /**
     * Night-mode filter shared by every paint and drawable this class tints; null until built, and
     * it stays null if ColorMatrixColorFilter construction throws NoSuchMethodError.
     */
    private static ColorFilter colorFilter = null;
    /**
     * Computed at class load through dpToPixels, so ChocolateIME.appContext must already exist; at
     * density 2.0 this is 72 px, used both as the hint text size and in showHintToast's default
     * vertical position.
     */
    private static final int HINT_TEXT_SIZE = UiUtils.dpToPixels(36);
    private static final int TOAST_PADDING_V = UiUtils.dpToPixels(10);
    private static final int TOAST_PADDING_H = UiUtils.dpToPixels(15);

    /**
     * Shared popup, content views and anchor: showPopupToast and showHintToast create them lazily
     * once and reuse them, swapping the content between notificationView and hintView on each
     * call; anchorView is the parent passed to showAtLocation and must be set through
     * setAnchorView first.
     */
    public static PopupWindow popupWindow = null;
    public static View anchorView = null;
    public static View notificationView = null;
    public static TextView notificationText = null;
    public static View hintView = null;
    public static TextView hintText = null;

    public static int getColorFilterLevel() {
        return colorFilterLevel;
    }

    /**
     * Stores the brightness negated, so 40 becomes an offset of -40 that darkens; no filter is
     * rebuilt until updateColorFilter or getColorFilter runs.
     */
    public static void setColorBrightness(int brightness) {
        KeyboardTheme.brightnessOffset = -brightness;
    }

    /**
     * 颜色偏移模式
     */
    public static void updateColorFilter(int brightness) {
        // The brightness argument is not read; the level comes from
        // KeyboardTheme.brightnessOffset. A level of -40 subtracts 40 from each of R, G and B,
        // clamped to 0..255, so a pixel (200, 150, 100) becomes (160, 110, 60) while alpha stays
        // as it is.
        int level = KeyboardTheme.brightnessOffset;
        if (colorFilterLevel != level) {
            colorFilterLevel = level;
            // Cleared before building so that a failed construction leaves null rather than the
            // filter for the previous level.
            colorFilter = null;

            ColorMatrix cm = new ColorMatrix();
            // R G B 三个通道分别加上偏移量
            cm.set(new float[] {
                    1, 0, 0, 0, level,
                    0, 1, 0, 0, level,
                    0, 0, 1, 0, level,
                    0, 0, 0, 1, 0
            });

            // Catching NoSuchMethodError lets a platform without this constructor leave
            // colorFilter null, so callers draw untinted.
            try {
                colorFilter = new ColorMatrixColorFilter(cm);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取变色的颜色滤镜
     */
    public static ColorFilter getColorFilter() {
        // Returns null outside night mode, which removes any filter when passed to setColorFilter.
        // When no filter is cached, colorFilterLevel is bumped so that, if it matched the current
        // offset, updateColorFilter sees a difference and builds the matrix; the argument passed
        // there is not used.
        if (!AppSettings.isNightMode()) {
            // 未使用夜间模式
            return null;
        }

        // 定义一个颜色滤镜，先改变级别以强制重新生成
        if (UiUtils.colorFilter == null) {
            UiUtils.colorFilterLevel++;
            UiUtils.updateColorFilter(UiUtils.colorFilterLevel - 1);
        }

        return UiUtils.colorFilter;
    }

    /**
     * 给文本增加颜色变换
     */
    public static void applyColorFilter(Paint paint) {
        // Null-safe; outside night mode getColorFilter returns null, which clears the paint's
        // filter.
        if (null != paint) {
            paint.setColorFilter(getColorFilter());
        }
    }

    /**
     * 对视图增加颜色变换
     */
    @SuppressLint("NewApi")
    public static Drawable applyColorFilterToDrawable(Drawable drawable) {
        // Outside night mode the drawable's filter is cleared and the same instance returned. In
        // night mode a ColorDrawable is replaced by a new ColorDrawable whose color went through
        // tintColor, while any other drawable gets the shared filter in place; callers must keep
        // the return value, as applyColorFilterToViewGroup does for backgrounds. A null drawable
        // comes back as null.
        boolean nightMode = AppSettings.isNightMode();
        if (!nightMode) {
            if (null != drawable) {
                drawable.clearColorFilter();
            }
        } else {
            if (null != drawable) {
                if (drawable instanceof ColorDrawable) {
                    // 取出纯色的颜色值
                    int color = 0;// 默认为透明色
                    // ColorDrawable.getColor exists from API 11; below that the color is read by
                    // reflection from the private state's mUseColor field, and any failure leaves
                    // 0, which tints to 0.
                    if (getSdkVersion() >= 11) {
                        color = ((ColorDrawable) drawable).getColor();
                    } else {
                        try {
                            Field parentField = drawable.getClass().getDeclaredField("mState");
                            parentField.setAccessible(true);
                            Object constantState = parentField.get(drawable);
                            Field mUseColor = constantState.getClass().getDeclaredField("mUseColor");
                            mUseColor.setAccessible(true);
                            color = mUseColor.getInt(constantState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    drawable = new ColorDrawable(tintColor(color));
                } else {
                    drawable.setColorFilter(getColorFilter());
                }
            }
        }

        return drawable;
    }

    /**
     * In night mode scales R, G and B by 1 + level × 3 / 800 and keeps alpha. With level -40 the
     * factor is 0.85, so red 200 becomes 170; each product is truncated, not rounded. Outside
     * night mode the color is returned unchanged.
     */
    public static int tintColor(int color) {
        if (AppSettings.isNightMode()) {
            double colorFilterLevelD = (double) colorFilterLevel * (double) 3 / (double) 800;
            double levelRate = 1 + colorFilterLevelD;
            int r = (int) (Color.red(color) * levelRate);
            int g = (int) (Color.green(color) * levelRate);
            int b = (int) (Color.blue(color) * levelRate);
            color = Color.argb(Color.alpha(color), r, g, b);
        }
        return color;
    }

    /**
     * 根据操作系统版本号整型返回对应的版本字符串
     */
    public static String getAndroidVersionName(int androidVersion, boolean withPrefix) {
        // Maps API levels 1 to 22 to release names; any other level takes the default branch. For
        // example (19, true) gives Android-4.4, (23, true) gives Android-Level23 and (23, false)
        // gives Level23.
        String versionPrefix = "";
        if (withPrefix) {
            versionPrefix = "Android-";
        }
        String sdkVersion;
        switch (androidVersion) {
            case 1:
                sdkVersion = versionPrefix + "1.0";
                break;
            case 2:
                sdkVersion = versionPrefix + "1.1";
                break;
            case 3:
                sdkVersion = versionPrefix + "1.5";
                break;
            case 4:
                sdkVersion = versionPrefix + "1.6";
                break;
            case 5:
                sdkVersion = versionPrefix + "2.0";
                break;
            case 6:
                sdkVersion = versionPrefix + "2.0.1";
                break;
            case 7:
                sdkVersion = versionPrefix + "2.1";
                break;
            case 8:
                sdkVersion = versionPrefix + "2.2";
                break;
            case 9:
                sdkVersion = versionPrefix + "2.3";
                break;
            case 10:
                sdkVersion = versionPrefix + "2.3.3";
                break;
            case 11:
                sdkVersion = versionPrefix + "3.0";
                break;
            case 12:
                sdkVersion = versionPrefix + "3.1";
                break;
            case 13:
                sdkVersion = versionPrefix + "3.2";
                break;
            case 14:
                sdkVersion = versionPrefix + "4.0.1";
                break;
            case 15:
                sdkVersion = versionPrefix + "4.0.3";
                break;
            case 16:
                sdkVersion = versionPrefix + "4.1";
                break;
            case 17:
                sdkVersion = versionPrefix + "4.2";
                break;
            case 18:
                sdkVersion = versionPrefix + "4.3";
                break;
            case 19:
                sdkVersion = versionPrefix + "4.4";
                break;
            case 20:
                sdkVersion = versionPrefix + "4.4W";
                break;
            case 21:
                sdkVersion = versionPrefix + "5.0";
                break;
            case 22:
                sdkVersion = versionPrefix + "5.1";
                break;
            default:
                sdkVersion = versionPrefix + "Level" + String.valueOf(androidVersion);
                break;
        }
        return sdkVersion;
    }

    /**
     * 获取当前wifi mac地址
     *
     * @param cb
     *            当wifi不可用时，该函数返回给空字符串，此时注册网络状态监听器，并在实现的回调里处理
     */
    public static synchronized String getMacAddressOrRegister(Context context, final NetworkConnectChangedReceiver.WifiStateCallback cb) {
        // Synchronized across callers. When getWifiMacAddress yields an empty string, a new
        // NetworkConnectChangedReceiver wrapping cb is registered on the given context for
        // WIFI_STATE_CHANGED_ACTION, so each such call adds another receiver; nothing in this
        // method unregisters it.
        String macAddress = getWifiMacAddress(context);
        if (macAddress.length() == 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(new NetworkConnectChangedReceiver(cb), filter);
        }
        return macAddress;
    }

    /**
     * 获取wifi mac地址
     *
     * @param context
     *            内容上下文
     * @return wifi mac地址
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        // A null WifiManager also leads straight to the empty string.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns an empty string when Wi-Fi is off, the lookup throws, or no address is reported.
        // Otherwise it returns DeviceId.encode's output, not the address as read.
        if (null != wifiMgr && wifiMgr.isWifiEnabled()) {
            WifiInfo wifiInfo;
            try {
                wifiInfo = wifiMgr.getConnectionInfo();
            } catch (NullPointerException e) {
                return macAddress;
            } catch (IllegalArgumentException e) {
                return macAddress;
            }
            macAddress = wifiInfo.getMacAddress();
            if (null != macAddress) {
                macAddress = DeviceId.getInstance().encode(macAddress);
            } else {
                macAddress = "";
            }
        }
        return macAddress;
    }

    /**
     * 获取imei
     */
    public static String getImei(Context context) {
        // Returns the empty string when getDeviceId throws SecurityException; otherwise returns
        // DeviceId.encode's output, with a null id passed to encode unchanged.
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // 缺少相关权限
            return imei;
        }
        // Like DeviceId.getEncodedId, an id under 16 characters (a 15-digit IMEI) is padded first.
        imei = DeviceId.getInstance().encode(null != deviceId && deviceId.length() < 16
                ? deviceId + "9774d56d682e549c" : deviceId);
        return imei;
    }

    /**
     * 获取操作系统SDK版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 是否是3.0及以上版本
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 当前在市场分发或DBG版本的条件
     */
    public static boolean isDebugOrMarket() {
        // True for the DBG build type or when the manifest channel from getUmengChannel equals the
        // literal here; equals is called on the literal, so a null channel gives false instead of
        // throwing.
        return AppConfig.BuildType.DBG == AppConfig.buildType
            || "360-market".equals(getUmengChannel());
    }

    /**
     * 当前为DBG版本或在渠道站点
     */
    public static boolean isDebugOrMarketChannel() {
        // Evaluates exactly the same condition as isDebugOrMarket.
        return AppConfig.BuildType.DBG == AppConfig.buildType
            || "360-market".equals(getUmengChannel());
    }

    /**
     * dp 转化为 px
     */
    public static int dpToPixels(float dp) {
        // Uses the application context, so no caller context is needed but ChocolateIME.appContext
        // must be set; the class's static fields call this during class initialization.
        return dpToPixelsWithContext(ChocolateIME.appContext, dp);
    }

    /**
     * dp 转化为 px
     */
    public static int dpToPixelsWithContext(Context context, float dp) {
        // Multiplies by LatinIME.getDensity and rounds through roundToInt: 15 dp at density 1.5
        // gives 22.5, rounded to 23 px.
        return UiUtils.roundToInt(LatinIME.getDensity(context) * dp);
    }

    /**
     * Unlike dpToPixels, returns the unrounded float product.
     */
    public static float scaleByDensity(float v) {
        return LatinIME.getDensity(ChocolateIME.appContext) * v;
    }

    /**
     * px 转化为 dp
     */
    public static int pxToDp(Context context, float px) {
        // Divides by density and truncates: 75 px at density 2.0 gives 37.5, returned as 37.
        return (int) (px / LatinIME.getDensity(context));
    }

    /**
     * 四舍五入取整型
     */
    public static int roundToInt(float value) {
        // Adds 0.5 and then truncates, so 2.4 gives 2 and 2.5 gives 3; for negatives the cast
        // truncates toward zero, so -2.7 gives -2.
        return (int) (0.5f + value);
    }

    public static String formatMegabytesFromString(String s) {
        // Integer.valueOf throws NumberFormatException for non-numeric text or values beyond int
        // range, and it is not caught here.
        int intVal = Integer.valueOf(s);
        return UiUtils.formatMegabytes(intVal);
    }

    /**
     * Divides by 1024 twice and formats two decimals: 1,572,864 bytes gives 1.50MB. Anything below
     * 0.01 MB (about 10,486 bytes), zero and negative sizes included, is reported as 0.01MB.
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String formatMegabytes(long l) {
        try {
            double sz = l / 1024.0 / 1024.0;
            if (sz < 0.01)
                return String.format("%1$.2fMB", 0.01);
            else {
                return String.format("%1$.2fMB", sz);
            }
        } catch (Exception e) {
            return "0.01M";
        }
    }

    /**
     * Asks for only the most recent task and tests whether its top activity's class name contains
     * the argument, so Main matches a class named SettingsMainActivity. Any exception, including
     * an empty task list, gives false.
     */
    public static boolean isTopActivity(String activityClassName) {
        try {
            ActivityManager manager = (ActivityManager) ChocolateIME.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
            String shortClassName = info.topActivity.getClassName();
            if (shortClassName.contains(activityClassName)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Joins versionName, the text ", Build " and versionCode; when the package lookup fails the
     * empty string is returned.
     */
    public static String getAppVersionString() {
        PackageManager manager = ChocolateIME.appContext.getPackageManager();
        String versionStr = "";
        try {
            PackageInfo info = manager.getPackageInfo(ChocolateIME.appContext.getPackageName(), 0);
            versionStr = info.versionName + ", Build " + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    public static String getPackageName() {
        return ChocolateIME.appContext.getPackageName();
    }

    /**
     * Resolves the launcher label from this package's application info; any failure leaves the
     * empty string.
     */
    public static String getAppLabel() {
        String appName = "";
        try {
            PackageManager pm = ChocolateIME.appContext.getPackageManager();
            ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo(ChocolateIME.appContext.getPackageName(), 0);
            appName = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Builds V, versionName, _Build and versionCode, then appends the build type's enum name in
     * parentheses unless the type is FML, so a DBG build ends in (DBG). Any failure leaves the
     * empty string.
     */
    public static String getVersionWithBuildAndChannel() {
        PackageManager manager = ChocolateIME.appContext.getPackageManager();
        String versionStr = "";
        try {
            PackageInfo info = manager.getPackageInfo(ChocolateIME.appContext.getPackageName(), 0);
            versionStr = "V" + info.versionName + "_Build" + info.versionCode;

            String channel = AppConfig.buildType.name();
            if (AppConfig.buildType != AppConfig.BuildType.FML) {
                versionStr += "(" + channel + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionStr;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Parses the archive at filePath without installing it; returns null for a null path or an
     * archive the package manager cannot read.
     */
    public static String getArchiveVersionName(String filePath) {
        String versionName = null;
        if (filePath != null) {
            PackageManager pm = ChocolateIME.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath,
                                                        PackageManager.GET_ACTIVITIES);
            if (info != null)
                versionName = info.versionName;
        }
        return versionName;
    }

    /**
     * An instance method, so it needs a UiUtils object; returns -1 for a null path or unreadable
     * archive, keeping that apart from a real version code.
     */
    public int getArchiveVersionCode(String filePath) {
        int versionCode = -1;
        if (filePath != null) {
            PackageManager pm = ChocolateIME.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath,
                                                        PackageManager.GET_ACTIVITIES);
            if (info != null)
                versionCode = info.versionCode;
        }
        return versionCode;
    }

    /**
     * An instance method; returns 0 when the package is not installed, since getPackageInfo then
     * throws NameNotFoundException and the catch keeps the initial value.
     */
    public int getInstalledVersionCode(String packageName) {
        int localCode = 0;
        PackageManager pm = ChocolateIME.appContext.getPackageManager();

        try {
            PackageInfo info = null;
            info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                localCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localCode;
    }

    /*
     * 根据应用包名获取应用进程id
     */
    public static int getCurrentProcessId(Context context) {

        // Scans the running processes and returns the pid of the first one whose package list
        // holds this app's package name, taken from ChocolateIME.appContext rather than from
        // context; when several processes share the package, list order decides. Returns -1 when
        // none match.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processinfo = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : processinfo) {
            int currentPid = appProcess.pid;
            String[] pkgNameList = appProcess.pkgList;
            for (String aPkg : pkgNameList) {
                if (aPkg.equals(ChocolateIME.appContext.getPackageName())) {

                    return currentPid;
                }
            }
        }

        return -1;
    }

    /*
     * 通过进程id 获取进程的内存容量
     */
    public static String getProcessDirtyMemory(Context context, int pid) {
        // Queries only the given pid and reports dalvikPrivateDirty, which is in kilobytes, as
        // text such as 2048kb.
        int id[] = {pid};
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getProcessMemoryInfo(id)[0].dalvikPrivateDirty + "kb";
    }

    /**
     * Any failure to open or read the file returns 0, the initial value.
     */
    public static long readTotalMemoryFromProc() {
        long totalMemory = 0;
        String path = "/proc/meminfo";
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader(path);
        } catch (IOException e1) {
            return totalMemory;
        }

        try {
            localBufferedReader = new BufferedReader(localFileReader, 8192);
        } catch (Exception e) {
            return totalMemory;
        }

        String line;
        try {
            line = localBufferedReader.readLine();
        } catch (IOException e) {
            return totalMemory;
        }

        try {
            // Splitting on whitespace turns MemTotal: 2048000 kB into MemTotal:, 2048000 and kB;
            // 2048000 × 1024 gives 2,097,152,000 bytes.
            String[] parts = line.split("\\s+");
            String value = parts[1];
            long line_size = Integer.valueOf(value);
            totalMemory = line_size * 1024; // Mem info is in KB
            localBufferedReader.close();
            localFileReader.close();
            // readLine, 返回的是/proc/meminfo文件中的第一行，即总内存。格式：MemTotal%19s%d kB
        } catch (IOException e) {
            return totalMemory;
        }

        return totalMemory;
    }

    /*
     * 获取系统总内存，API 16 及以上从 ActivityManager 获取，否则读取 /proc/meminfo
     */
    public static long getTotalMemory(Context context) {

        // Both branches return bytes, so callers get the same unit on every API level.
        if (UiUtils.getSdkVersion() >= 16) {
            return getTotalMemoryFromManager(context);
        }

        return readTotalMemoryFromProc();
    }

    /**
     * The lint suppression covers totalMem, which is read here only after getTotalMemory has
     * checked for API 16; a direct call on an older system is not guarded.
     */
    @SuppressLint("NewApi")
    private static long getTotalMemoryFromManager(Context context) {
        long res = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);

        res = memInfo.totalMem;
        return res;
    }

    /**
     * Reports availMem in bytes as the system estimates it at the time of the call.
     */
    public static long getAvailableMemory(Context context) {
        long res = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);

        res = memInfo.availMem;
        return res;
    }

    /*
     * 获取屏幕尺寸
     */
    public static int[] getScreenSize(Context context) {
        // Returns width then height in pixels for the current orientation, the same values
        // getDisplaySize returns.
        int[] recv = new int[2];
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        recv[0] = dm.widthPixels;
        recv[1] = dm.heightPixels;

        return recv;
    }

    /**
     * Passes through Debug's native heap figures, all in bytes.
     */
    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    public static long getNativeHeapAllocatedSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    /**
     * Reads Runtime.maxMemory once and caches it; 0 doubles as the not-yet-read marker.
     */
    public static long getMaxHeapSize() {
        if (0 == maxMemory) {
            maxMemory = Runtime.getRuntime().maxMemory();
        }
        return maxMemory;
    }

    /**
     * Returns the larger of the Java heap size and the native heap size, not their sum;
     * getFreeHeapSize picks the larger free figure the same way.
     */
    public static long getTotalHeapSize() {
        return Math.max(Runtime.getRuntime().totalMemory(), Debug.getNativeHeapSize());
    }

    public static long getFreeHeapSize() {
        return Math.max(Runtime.getRuntime().freeMemory(), Debug.getNativeHeapFreeSize());
    }

    /**
     * Used Java heap is total minus free; the result is whichever of that and the native allocated
     * bytes is larger.
     */
    public static long getUsedHeapSize() {
        Runtime runtime = Runtime.getRuntime();
        return Math.max(runtime.totalMemory() - runtime.freeMemory(), Debug.getNativeHeapAllocatedSize());
    }

    /**
     * 建议垃圾回收，无法强制立刻进行GC
     */
    public static void runGarbageCollector() {
        Runtime.getRuntime().gc();
    }

    public static String getCpuAbi() {
        return android.os.Build.CPU_ABI;
    }

    /**
     * Reads the first CPU's current scaling frequency from sysfs, which cpufreq reports in kHz; a
     * missing file or read error leaves N/A.
     */
    public static String getCpuCurrentFreq() {
        String result = "N/A";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
            if (null != fr) {
                fr.close();
            }
            if (null != br) {
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs cat as a child process instead of opening the file and collects its output in 24-byte
     * reads. Each read converts the whole buffer, and the final trim strips the newline along with
     * any zero bytes of a partly filled buffer, since trim drops every character at or below
     * U+0020. An IOException gives N/A.
     */
    public static String getCpuMaxFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {
                    "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Same procedure as getCpuMaxFreq, reading cpuinfo_min_freq instead.
     */
    public static String getCpuMinFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {
                    "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Case-insensitive substring test against Build.CPU_ABI, so arm matches armeabi-v7a.
     */
    public static boolean isCpuAbiContains(String substr) {
        if (Build.CPU_ABI.toLowerCase().contains(substr.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Puts sep only between elements: the list 1, 2, 3 with a comma gives 1,2,3, and an empty list
     * gives the empty string. A null sep or list returns null, and null elements are written as
     * the text null.
     */
    public static String joinIntegers(String sep, List<Integer> lst) {
        if (sep == null || lst == null) {
            return null;
        }

        String sb = null;
        try {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < lst.size(); ++i) {
                if (i == lst.size() - 1) {
                    buf.append(lst.get(i));
                } else {
                    buf.append(lst.get(i)).append(sep);
                }
            }

            sb = new String(buf);
        } catch (Exception e) {
        }

        return sb;
    }

    /**
     * Catches Throwable so that an OutOfMemoryError for a large ARGB_8888 request (4 bytes per
     * pixel) or an invalid size returns null; callers must check for null.
     */
    public static Bitmap createBitmap(int w, int h) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * True only when the active network reports TYPE_WIFI; a missing manager, no active network or
     * any exception gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifiConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null != connectivityManager) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (null != info
                        && ConnectivityManager.TYPE_WIFI == info.getType()) {
                    isWifiConnected = true;
                }
            }
        } catch (Exception e) {
        }

        return isWifiConnected;
    }

    /**
     * Adds the Dalvik, other and native PSS figures, which are in kB, and integer-divides by 1024
     * to give MB: 150,000 kB becomes 146.
     */
    public static long getTotalPssMemory() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        long pssMermory = info.dalvikPss + info.otherPss + info.nativePss;
        pssMermory = pssMermory / 1024;

        return pssMermory;
    }

    /**
     * View截屏方法
     */
    public static synchronized Bitmap captureViewBitmap(View v, Drawable background,
            final int desEngineLeft, final int desEngineTop) {
        // desEngineLeft and desEngineTop serve as the target width and height. The view is
        // measured to exactly that size and laid out, its drawing cache is rebuilt with a
        // transparent background, and the cache is copied. The background, if given, is drawn over
        // that copy at full size and the view drawn on top, after which the cache is destroyed and
        // the previous cache background color restored. Returns null when no cache could be built.
        try {
            v.measure(View.MeasureSpec.makeMeasureSpec(desEngineLeft, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(desEngineTop, View.MeasureSpec.EXACTLY));
        } catch (ArrayIndexOutOfBoundsException e) {
            // Builds the same EXACTLY spec by hand: MeasureSpec.EXACTLY is 1 << 30, so adding it
            // to a size below 2^30 sets the mode bits.
            int EXACTLY = 1 << 30;
            v.measure(desEngineLeft + EXACTLY, desEngineTop + EXACTLY);
        }
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        int transBlack = 0x00000000;
        int last = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(transBlack);
        // A nonzero previous cache color means an existing cache may have been drawn with it, so
        // that cache is discarded and rebuilt with the transparent color.
        if (last != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        v.setDrawingCacheEnabled(true);
        Bitmap drawingCache = v.getDrawingCache();
        if (drawingCache == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);

        Canvas canvas = new Canvas(bitmap);
        if (null != background) {
            background.setBounds(0, 0, desEngineLeft, desEngineTop);
            background.draw(canvas);
        }

        // Laid out again at the requested size so the final draw covers the same area as the
        // background bounds.
        v.layout(0, 0, desEngineLeft, desEngineTop);
        v.draw(canvas);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(false);
        v.setDrawingCacheBackgroundColor(last);

        return bitmap;
    }

    /**
     * View简单截屏
     */
    public static synchronized Bitmap captureViewBitmapSimple(View v,
            final int desEngineLeft, final int desEngineTop) {
        // Same capture with no background drawn under the view.
        return captureViewBitmap(v, null, desEngineLeft, desEngineTop);
    }

    /**
     * View截屏方法
     */
    public static synchronized Bitmap captureScaledViewBitmap(View v, final int desEngineLeft, final int desEngineTop) {
        // Uses the view's current layout without measuring it, then scales the cache to the
        // requested size.
        v.buildDrawingCache();
        v.setDrawingCacheEnabled(true);
        Bitmap drawingCache = v.getDrawingCache();
        if (drawingCache == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(drawingCache, desEngineLeft, desEngineTop, true);
        // createScaledBitmap can return its input when the size already matches; copying keeps the
        // result apart from the cache that destroyDrawingCache releases next.
        if (bitmap == drawingCache) {
            bitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, false);
        }
        v.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 图片设定大小
     */
    public static Bitmap scaleBitmap(Bitmap src, final int dstWidth, final int dstHeight) {
        // Builds a scale matrix from target over source per axis: 100 × 50 scaled to 200 × 200
        // uses factors 2.0 and 4.0, with filtering on.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * Delegates with zero sizes, which produce a 4 × 4 image.
     */
    public static synchronized void saveSolidColorPng(int color, String saveName) {
        saveSolidColorPngSized(color, saveName, 0, 0);
    }

    /**
     * Fills a bitmap with color and writes it as PNG, creating parent folders first; non-positive
     * sizes fall back to 4 pixels per side. saveName must contain File.separator, since otherwise
     * substring receives -1 and throws StringIndexOutOfBoundsException, which the IOException
     * handler does not catch.
     */
    public static synchronized void saveSolidColorPngSized(int color, String saveName, int w, int h) {
        BufferedOutputStream os = null;
        try {
            File file = new File(saveName);
            String fileName = saveName;
            String dir = fileName.substring(0, fileName.lastIndexOf(File.separator));
            File destDir = new File(dir);
            if (!destDir.exists()) { // 目录是否存在
                // 创建目录
                destDir.mkdirs();
            }

            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            Bitmap bitmap = Bitmap.createBitmap(w > 0 ? w : 4, h > 0 ? h : 4, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same folder handling and path precondition as saveSolidColorPngSized; a null bitmap writes
     * nothing. The quality value 100 has no effect for PNG, which is lossless.
     */
    public static synchronized void saveBitmapToPng(Bitmap bitmap, String saveName) {
        if (null == bitmap) {
            return;
        }
        BufferedOutputStream os = null;
        try {
            File file = new File(saveName);
            String fileName = saveName;
            String dir = fileName.substring(0, fileName.lastIndexOf(File.separator));
            File destDir = new File(dir);
            if (!destDir.exists()) { // 目录是否存在
                // 创建目录
                destDir.mkdirs();
            }

            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * drawableToBitmap returns null for a null drawable, which saveBitmapToPng then skips.
     */
    public static void saveDrawableToPng(Drawable drawable, String saveName) {
        Bitmap bitmap = drawableToBitmap(drawable);
        saveBitmapToPng(bitmap, saveName);
    }

    /**
     * Tints with SRC_IN, renders, saves and then clears the color filter, so any filter the
     * drawable had before the call is removed. Returns the rendered bitmap, or null for a null
     * drawable.
     */
    public static Bitmap saveDrawableToPngWithTint(Drawable drawable, String saveName, int color) {
        Bitmap bitmap = null;
        if (null != drawable) {
            tintDrawable(drawable, color);
            bitmap = drawableToBitmap(drawable);
            saveBitmapToPng(bitmap, saveName);
            drawable.clearColorFilter();
        }

        return bitmap;
    }

    /**
     * Children are removed before their directory, since File.delete removes only empty
     * directories. Each deletion first renames the path by appending the current time in
     * milliseconds, so a file named data becomes data followed by that number before delete runs.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                // 先重命名再删除
                File to = new File(f.getAbsolutePath()
                        + System.currentTimeMillis());
                f.renameTo(to);
                to.delete();
            } else if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    deleteRecursively(child);
                }
            }
            // 先重命名再删除
            File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
            f.renameTo(to);
            to.delete();
        }
    }

    /**
     * Any orientation other than ORIENTATION_LANDSCAPE, undefined included, counts as portrait.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 为视图树中的文字控件设置字体
     */
    public static void applyTypeface(ViewGroup group) {
        // Walks the tree depth first: each TextView child gets the typeface from
        // ChocolateIME.getTypeface(true), and child ViewGroups are recursed into; the group passed
        // in is not changed itself.
        Typeface typeface = ((ChocolateIME) ChocolateIME.appContext).getTypeface(true);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof Button) {
                ((Button) child).setTypeface(typeface);
            } else if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    /**
     * 对视图树增加颜色变换
     */
    public static void applyColorFilterToViewGroup(ViewGroup group) {
        // Tints the group's background and each child's, storing the drawable
        // applyColorFilterToDrawable returns because a ColorDrawable is replaced rather than
        // changed. TextView children get the filter on their paint, and nested groups are recursed
        // into.
        if (null != group.getBackground()) {
            group.setBackgroundDrawable(applyColorFilterToDrawable(group.getBackground()));
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (null != child.getBackground()) {
                child.setBackgroundDrawable(applyColorFilterToDrawable(child.getBackground()));
            }
            if (child instanceof TextView) {
                applyColorFilter(((TextView) child).getPaint());
            } else if (child instanceof ImageView) {
                applyColorFilterToDrawable(((ImageView) child).getDrawable());
            } else if (child instanceof ImageButton) {
                applyColorFilterToDrawable(((ImageButton) child).getDrawable());
            } else if (child instanceof ViewGroup) {
                applyColorFilterToViewGroup((ViewGroup) child);
            }
        }
    }

    /**
     * 是否为汉字
     */
    public static boolean isChineseChar(char c) {
        // Covers the CJK Unified Ideographs block from U+4E00 to U+9FAF; characters in extension
        // blocks and CJK punctuation return false.
        return c >= '\u4e00' && c <= '\u9faf';
    }

    /**
     * text must be non-null; its full length is measured.
     */
    public static float measureText(Paint paint, String text) {
        return paint.measureText(text, 0, text.length());
    }

    public static float measureTextRange(Paint paint, String text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    /**
     * 从raw资源解码图片
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        // ARGB_8888 keeps alpha at 4 bytes per pixel; returns null when the resource cannot be
        // decoded. The purgeable flags are ignored from API 21 on.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    /**
     * 测量视图的宽高
     */
    public static int[] measureViewSize(View view) {
        // UNSPECIFIED on both axes asks for the view's natural size, so a TextView reports the
        // width of its unwrapped text plus padding.
        int[] size = new int[2];
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * Returns width then height in pixels for the current orientation.
     */
    public static int[] getDisplaySize(Context context) {
        int[] size = new int[2];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }

    /**
     * 屏幕底部被遮挡部分的高度
     */
    public static int getBottomCoveredHeight(Context context, View view) {
        // Subtracts the bottom of the window's visible frame from the display height: with a 1920
        // px display and a frame ending at 1200, 720 px are covered, for example by the soft
        // keyboard.
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                - rect.bottom;
    }

    /**
     * 屏幕顶部状态栏的高度
     */
    public static int getStatusBarHeight(Context context, View view) {
        // Uses the top of the visible frame, which is 0 when the window has nothing drawn above
        // it.
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private static final int DEFAULT_GRAVITY = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    private static final int INITIAL_OFFSET = 0;
    private static final int INITIAL_LEVEL = 0;
    private static final int INITIAL_MARGIN = 0;

    /**
     * Position and pending values for toasts requested off the main thread; showToast writes them
     * before posting showToastRunnable.
     */
    public static int toastGravity;
    public static int toastXOffset;
    public static int toastYOffset;
    static CharSequence pendingToastText;
    static int pendingToastDuration;
    /**
     * Single Toast reused by showToastNow; created once on ChocolateIME.appContext and updated in
     * place by later calls.
     */
    public static Toast toast = null;

    /**
     * Message codes and timings used with handler: popup timers use MSG_HIDE_POPUP and
     * MSG_DISMISS_POPUP, custom toast durations use MSG_CANCEL_TOAST, and showPopupToast picks
     * among the millisecond values for duration codes below 50.
     */
    private static final int MSG_HIDE_POPUP = 1;
    private static final int MSG_DISMISS_POPUP = 2;
    private static final int MSG_CANCEL_TOAST = 3;
    private static final long SHORT_TOAST_MILLIS = 2000;
    private static final long LONG_TOAST_MILLIS = 3500;
    private static final long FAST_TOAST_MILLIS = 300;
    private static final long FASTEST_TOAST_MILLIS = 50;

    public static final int GRAVITY_BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    public static final int OFFSET_SMALL = 5;
    public static final int OFFSET_TINY = 3;

    /**
     * The context argument is not read, and gravity and offsets are reapplied on every call. Any
     * earlier MSG_CANCEL_TOAST is removed; then, for a duration other than LENGTH_SHORT or
     * LENGTH_LONG, a new one is queued that many milliseconds later, so 1500 schedules it after
     * 1.5 seconds. A RuntimeException from setText or show is printed and swallowed.
     */
    static void showToastNow(Context context, CharSequence text, int duration, int gravity, int xOffset,
            int yOffset) {
        if (null == toast) {
            toast = Toast.makeText(ChocolateIME.appContext, text, duration);
        }
        toast.setGravity(gravity, xOffset, yOffset);
        try {
            toast.setText(text);
            toast.show();

            handler.removeMessages(MSG_CANCEL_TOAST);
            if (Toast.LENGTH_SHORT == duration) {
                // nothing to do
            } else if (Toast.LENGTH_LONG == duration) {
                // nothing to do
            } else {
                handler.sendEmptyMessageDelayed(MSG_CANCEL_TOAST, duration);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * toast显示
     */
    public static void showToast(Context context, CharSequence text, int duration, int gravity, int xOffset,
            int yOffset) {
        // Compares the calling thread's Looper with the context's main Looper: on the main thread
        // the toast is shown at once, otherwise the arguments are parked in static fields and
        // showToastRunnable is posted to ChocolateIME.handler. Those fields hold one request, so a
        // second background call made before the post runs overwrites the first one's values.
        if (Looper.myLooper() == context.getMainLooper()) {
            showToastNow(context, text, duration, gravity, xOffset, yOffset);
        } else {
            // still post the message to the main thread
            pendingToastText = text;
            pendingToastDuration = duration;
            toastGravity = gravity;
            toastXOffset = xOffset;
            toastYOffset = yOffset;
            ChocolateIME.handler.post(showToastRunnable);
        }
    }

    public static final int GRAVITY_TOP = Gravity.TOP;
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;
    /**
     * Lifts bottom toasts 64 dp off the screen edge; computed at class load like the other dp
     * constants.
     */
    static final int TOAST_BOTTOM_OFFSET = dpToPixels(64);
    /**
     * 显示提示
     */
    public static void showToastBottom(Context context, CharSequence text, int duration) {
        // When an anchor is set, MiuiChecker reports a match and the keyboard is visible, the
        // message goes through the popup window instead of a Toast, with -1 for centering width,
        // margin and style so the default toast animation is used; otherwise a bottom-centered
        // Toast is shown.
        if (null != anchorView && MiuiChecker.isMiui() && LatinIME.isKeyboardVisible()) {
            showPopupToast(context, anchorView, text, null, duration, GRAVITY_BOTTOM_CENTER, 0, TOAST_BOTTOM_OFFSET, -1, -1, false, -1, false);
        } else {
            showToast(context, text, duration, GRAVITY_BOTTOM_CENTER, 0, TOAST_BOTTOM_OFFSET);
        }
    }

    /**
     * Must be called before popup or hint toasts, which use this view as the parent passed to
     * showAtLocation.
     */
    public static void setAnchorView(View anchorView) {
        UiUtils.anchorView = anchorView;
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    public static void dismissPopup() {
        if (UiUtils.popupWindow != null && UiUtils.popupWindow.isShowing()) {
            UiUtils.popupWindow.dismiss();
        }
    }

    /**
     * 显示提示
     */
    public static void showToastCenter(Context context, CharSequence text, int duration) {
        showToast(context, text, duration, UiUtils.GRAVITY_CENTER, 0, 0);
    }

    /**
     * Uses the normal size set; see showHintBubbleWithStyle.
     */
    public static void showHintBubble(String text, int xCenter, int bottom, boolean isUp, int orientationOffset) {
        showHintBubbleWithStyle(text, xCenter, bottom, isUp, orientationOffset, false);
    }

    /**
     * Builds a FloatHintDrawable bubble around text and shows it in a FloatHintPopup at xCenter,
     * keeping a margin from both screen edges. useBigResources switches to 16 sp text, larger
     * padding and a wider, flatter arrow.
     */
    public static void showHintBubbleWithStyle(String text, int xCenter, int bottom, boolean isUp,
            int orientationOffset, boolean useBigResources) {

        int margin = UiUtils.dpToPixels(10);
        int padding = UiUtils.dpToPixels(5);
        int arrowWidth = UiUtils.dpToPixels(15);
        int arrowHeight = UiUtils.dpToPixels(15);

        // This local TextView shadows the static hintText field and serves only to measure the
        // text; it is never added to a window.
        TextView hintText = new TextView(ChocolateIME.appContext);
        hintText.setText(text);

        int fontSize = 14;
        if (!useBigResources) {
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        } else {
            fontSize = 16;
            padding = UiUtils.dpToPixels(8);
            arrowWidth = UiUtils.dpToPixels(30);
            arrowHeight = UiUtils.dpToPixels(14);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }

        int[] textSize = UiUtils.measureViewSize(hintText);
        int screenWidth = ChocolateIME.screenWidth;
        int hintWidth = 0 + textSize[0] + padding * 2;
        int showOffset = 0;
        // Too wide for the screen means pinned left; room for half the bubble on both sides of
        // xCenter means centered; otherwise it is pinned to the nearer edge. At density 2.0 the
        // margin is 20 px, so on a 1080 px screen a 300 px bubble at xCenter 540 is centered (150
        // < 520), while at xCenter 100 it is pinned left (150 is not below 80).
        if (hintWidth > screenWidth - margin * 2) {
            showOffset = 1;// 左贴边
        } else if (hintWidth / 2 < Math.min(xCenter, screenWidth - xCenter) - margin) {
            showOffset = 0;// 居中
        } else {
            if (xCenter > screenWidth / 2) {
                showOffset = -1;// 右贴边
            } else {
                showOffset = 1;// 左贴边
            }
        }
        FloatHintDrawable floatDrawable = new FloatHintDrawable(ChocolateIME.appContext,
                false, useBigResources);
        floatDrawable.setArrowSize(arrowWidth, arrowHeight);
        floatDrawable.setPadding(padding);
        if (!isUp) {
            floatDrawable.setArrowDirection(2);
        } else {
            floatDrawable.setArrowDirection(4);
        }
        if (showOffset == 0) {
            floatDrawable.setArrowCentered(true);
        } else {
            floatDrawable.setArrowCentered(false);
            // For pinned bubbles the arrow offset counts from the bubble's left edge: pinned left
            // at xCenter 100 with a 30 px arrow gives 100 - 15 - 20 = 65; pinned right at xCenter
            // 1000 the bubble starts at 1080 - 300 - 20 = 760, giving 1000 - 15 - 760 = 225.
            if (showOffset == 1) {
                floatDrawable.setArrowOffset(xCenter
                        - arrowWidth / 2 - margin);
            } else {
                floatDrawable.setArrowOffset(xCenter
                        - arrowWidth / 2 - (screenWidth - hintWidth - margin));
            }
        }
        floatDrawable.setText(text);
        floatDrawable.setTextColor(Color.WHITE);
        floatDrawable.setTextSize((float) fontSize);

        FloatHintPopup popup = new FloatHintPopup(
                ChocolateIME.appContext, floatDrawable);

        popup.setOrientationOffset(orientationOffset);
        // An upward bubble is raised by its estimated height: the integer division textWidth /
        // screenWidth estimates extra lines, so 2000 px of text on a 1080 px screen counts as 2
        // lines, to which both paddings and the arrow height are added.
        if (isUp) {
            bottom -= (textSize[1] * (1 + textSize[0]
                    / screenWidth) + padding * 2 + arrowHeight);
        }
        if (showOffset == 0) {
            popup.setSize(hintWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setLocation(xCenter - hintWidth / 2, bottom);
        } else if (showOffset == 1) {
            // A left-pinned bubble wider than the usable width is clamped to screenWidth minus
            // both margins so its text wraps inside the screen.
            if (hintWidth > ChocolateIME.screenWidth
                    - margin * 2) {
                // 超过屏幕宽度
                popup.setSize(ChocolateIME.screenWidth
                        - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popup.setSize(hintWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            popup.setLocation(margin, bottom);
        } else {
            popup.setSize(hintWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setLocation(screenWidth
                    - hintWidth - margin, bottom);
        }

        popup.show();
    }

    /**
     * Shows text in the shared popupWindow at the given gravity and offsets, then queues its
     * dismissal. The window and notificationView are created on the first call with that call's
     * context and reused afterwards. With useBigResources the content is hintView and hintText,
     * which only showHintToast creates, so that path requires showHintToast to have run; otherwise
     * the content is notificationView.
     */
    private static void showPopupToast(Context context, View parentView, final CharSequence text, final Drawable drawable, final int duration, final int gravity, final int xOffset, final int yOffset, final int centeringWidth, final int margin, final boolean useBigResources, final int styleId, final boolean isOnNightMode) {
        if (null == popupWindow) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_full_trans_background));
            popupWindow.setOutsideTouchable(true);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // First tries the platform's own toast layout and message id, found by reflection on
            // the internal R classes; if any step fails, the app's improved_toast_notification
            // layout is used instead.
            try {
                Class<?> cR = Class.forName("com.android.internal.R$layout");
                Field fLayoutId = cR.getField("transient_notification");
                fLayoutId.setAccessible(true);
                int defaultNotificationLayout = fLayoutId.getInt(null);
                cR = Class.forName("com.android.internal.R$id");
                Field fIdId = cR.getField("message");
                fIdId.setAccessible(true);
                int defaultNotificationMessage = fIdId.getInt(null);
                notificationView = inflate.inflate(defaultNotificationLayout, null);
                notificationText = (TextView) notificationView.findViewById(defaultNotificationMessage);
            } catch (Exception e) {
                notificationView = inflate.inflate(R.layout.improved_toast_notification, null);
                notificationText = (TextView) notificationView.findViewById(R.id.message);
            }
            popupWindow.setTouchInterceptor(new TouchDismissListener());
        }
        int localStyleId = styleId;
        int localXOffset = xOffset;
        if (useBigResources) {
            popupWindow.setContentView(hintView);
            hintText.setText(text);
            hintText.setBackgroundDrawable(drawable);
            hintText.setPadding(TOAST_PADDING_H, TOAST_PADDING_V, TOAST_PADDING_H, TOAST_PADDING_V);
            // A styleId of -1 picks the default animation: animation_fadeout for hints here,
            // Animation_Toast for plain notifications below.
            if (-1 == styleId) {
                localStyleId = R.style.animation_fadeout;
            }
            int hintBgRes = R.drawable.shape_improved_toast_hint_bg_for_inputting;
            int hintTextColor = 0xff038fa6;
            // Night mode keeps the inputting background with text color 0xff038fa6; otherwise the
            // plain hint background with white text.
            if (!isOnNightMode) {
                hintBgRes = R.drawable.shape_improved_toast_hint_bg;
                hintTextColor = 0xffffffff;
            }
            hintView.setBackgroundDrawable(context.getResources().getDrawable(hintBgRes));
            hintText.setTextColor(hintTextColor);

            /**
             * 如果有要居中的宽度，期望toast位于某个view的中心
             */
            if (centeringWidth > 0 || margin > 0) {
                // margin only triggers the measurement; its value is not added to the offset. With
                // centeringWidth 400 and a measured width of 240, x shifts right by (400 - 240) /
                // 2 = 80.
                hintText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (centeringWidth > 0) {
                    localXOffset += (centeringWidth - hintText.getMeasuredWidth()) / 2;
                }
            }
        } else {
            popupWindow.setContentView(notificationView);
            notificationText.setText(text);
            if (-1 == styleId) {
                localStyleId = android.R.style.Animation_Toast;
            }
        }
        popupWindow.setAnimationStyle(localStyleId);

        try {
            // Pending hide and dismiss messages from an earlier popup are removed first so the old
            // timer cannot close the new content; a window already showing is moved rather than
            // shown again.
            handler.removeMessages(MSG_HIDE_POPUP);
            handler.removeMessages(MSG_DISMISS_POPUP);
            if (popupWindow.isShowing()) {
                popupWindow.update(localXOffset, yOffset, -1, -1);
            } else {
                popupWindow.showAtLocation(parentView, gravity, localXOffset, yOffset);
            }

            long realDuration = duration;

            // Durations under 50 are codes, not milliseconds. For hints, night mode gives 50 ms
            // and otherwise 300 ms; for plain toasts, 0 (LENGTH_SHORT) gives 2000 ms and any other
            // code, such as LENGTH_LONG, gives 3500 ms. Values of 50 or more are used as
            // milliseconds.
            if (realDuration < 50) {
                if (useBigResources) {
                    // 时间太短，特殊情况
                    if (isOnNightMode) {
                        realDuration = FASTEST_TOAST_MILLIS;
                    } else {
                        realDuration = FAST_TOAST_MILLIS;
                    }
                } else {
                    // short toast
                    if (0 == duration) {
                        realDuration = SHORT_TOAST_MILLIS;
                    } else {
                        realDuration = LONG_TOAST_MILLIS;
                    }
                }
            } else {
                // use input duration
            }

            // The dismiss message is sent at once with realDuration boxed as its object; any
            // waiting is left to the handler that receives it.
            handler.sendMessage(handler.obtainMessage(MSG_DISMISS_POPUP, realDuration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示气泡提示，无Drawable
     */
    public static void showPopupToastNoDrawable(Context context, CharSequence text, int duration, int xOffset, int yOffset,
            final int centeringWidth, final int margin, int gravity, final boolean useBigResources, final int styleId, final boolean isOnNightMode) {
        // Passes a null drawable on to showHintToast.
        showHintToast(context, text, null, duration, xOffset, yOffset, centeringWidth, margin, gravity, useBigResources, styleId, isOnNightMode);
    }

    /**
     * 显示气泡提示，无文字
     */
    public static void showPopupToastOnScreen(Context context, Drawable drawable, int duration, int xOffset, int yOffset,
                                              final int centeringWidth, final int margin, int gravity,
                                              final boolean useBigResources, final int styleId, final boolean isOnNightMode) {
        // Passes null text to showHintToast, so the hint shows only the drawable, set as the text
        // view's background.
        showHintToast(context, null, drawable, duration, xOffset, yOffset, centeringWidth, margin, gravity, useBigResources, styleId, isOnNightMode);
    }

    /**
     * 显示气泡提示
     */
    public static void showHintToast(Context context, CharSequence text, Drawable drawable, int duration, int xOffset, int yOffset, final int centeringWidth, final int margin, int gravity, final boolean useBigResources, final int styleId, final boolean isOnNightMode) {
        // Inflates hintView once and fixes its text size at HINT_TEXT_SIZE pixels. An offset of -1
        // asks for the keyboard-centered default derived from LatinIME's keyboard geometry;
        // everything is then handed to showPopupToast with anchorView as the parent.
        if (null == hintView) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            hintView = inflate.inflate(R.layout.improved_toast_hint, null);
            hintText = (TextView) hintView.findViewById(R.id.message);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, HINT_TEXT_SIZE);
        }

        int localXOffset = xOffset;
        int localYOffset = yOffset;
        if (-1 == xOffset) {
            // 默认位置：键盘中部
            localXOffset = (LatinIME.getKeyboardWidth() - LatinIME.getKeyboardOffset()) / 2;
        }
        if (-1 == yOffset) {
            // Centers a text line between keyboard top and bottom: with top 1200, bottom 1800 and
            // a 72 px text size, y = (3000 - 72) / 2 = 1464.
            localYOffset = (LatinIME.getKeyboardTop() + LatinIME.getKeyboardBottom() - HINT_TEXT_SIZE) / 2;
        }

        showPopupToast(context, anchorView, text, drawable, duration, gravity, localXOffset, localYOffset, centeringWidth, margin, useBigResources, styleId, isOnNightMode);
    }

    /**
     * Color 0 skips tinting.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return drawableToBitmapTinted(drawable, 0);
    }

    /**
     * Renders at the drawable's intrinsic size. A nonzero color tints with SRC_IN before drawing
     * and clears the filter afterwards, which also removes any filter set earlier; color 0 leaves
     * an existing filter in place. setBounds is not undone, so a drawable shared with a view keeps
     * these bounds. Returns null for a null drawable.
     */
    public static Bitmap drawableToBitmapTinted(Drawable drawable, int color) {
        Bitmap bitmap = null;

        if (null == drawable) {
            return bitmap;
        }
        /** 加入蒙版色彩 */
        if (0 != color) {
            tintDrawable(drawable, color);
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // 任一边未知时按 1x1 绘制
        if (width == -1 || height == -1) {
            width = 1;
            height = 1;
        }
        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.ARGB_8888;
        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        if (0 != color) {
            drawable.clearColorFilter();
        }

        return bitmap;
    }

    /**
     * Receives the MSG_* codes for toasts and popups; created during class initialization.
     */
    static Handler handler = new MessageHandler();

    /**
     * Posted by showToast when it is called off the main thread; it runs on ChocolateIME.handler.
     */
    private static Runnable showToastRunnable = new ShowPopupTask();

    public static void updatePopupWindow(PopupWindow window, int duration) {
        // nothing to do
    }

    /**
     * Puts d in the pressed slot of createStateListDrawableFull, which also serves as the enabled
     * and fallback drawable, with the other slots null.
     */
    public static StateListDrawable createStateListDrawable(Context context, Drawable d) {
        return createStateListDrawableFull(context, d, null, null, null);
    }

    /**
     * Resource ids of 0 or below become null drawables for their states.
     */
    public static StateListDrawable createStateListDrawableFromRes(Context context,
                                                                   int resIdOfPressed, int resIdOfSelected, int resIdOfDisabled) {
        Drawable pressed = resIdOfPressed > 0 ? context.getResources().getDrawable(resIdOfPressed) : null;
        Drawable selected = resIdOfSelected > 0 ? context.getResources().getDrawable(resIdOfSelected) : null;
        Drawable disabled = resIdOfDisabled > 0 ? context.getResources().getDrawable(resIdOfDisabled) : null;
        return createStateListDrawableFromThree(context, pressed, selected, disabled);
    }

    public static StateListDrawable createStateListDrawableFromThree(Context context, Drawable pressed, Drawable selected, Drawable disabled) {
        return createStateListDrawableFull(context, pressed, selected, disabled, null);
    }

    /**
     * StateListDrawable picks the first added state set the view's state satisfies, so specific
     * combinations come first and the empty set last catches everything else with pressed. A
     * disabled view, pressed or not, matches -state_enabled before the pressed-only entry. On API
     * 10 and below a ColorDrawable in unpressed is replaced by pressed. Outside an Activity
     * context the night-mode filter is applied to the result in place.
     */
    public static StateListDrawable createStateListDrawableFull(Context context, Drawable pressed, Drawable unpressed, Drawable selected, Drawable disabled) {
        StateListDrawable back = new StateListDrawable();
        if (getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1 && unpressed instanceof ColorDrawable) {
            unpressed = pressed;
        }
        back.addState(new int[]{
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, unpressed);
        back.addState(new int[]{
                android.R.attr.state_enabled, android.R.attr.state_selected
        }, selected);
        back.addState(new int[]{
                -android.R.attr.state_enabled
        }, disabled);
        back.addState(new int[]{
                android.R.attr.state_pressed
        }, unpressed);
        back.addState(new int[]{
                android.R.attr.state_selected
        }, selected);
        back.addState(new int[]{
                android.R.attr.state_checked
        }, selected);
        back.addState(new int[]{
                android.R.attr.state_enabled
        }, pressed);
        back.addState(new int[]{}, pressed);

        if (!(context instanceof Activity)) {
            applyColorFilterToDrawable(back);
        }

        return back;
    }

    /**
     * The first matching set wins, so a pressed view shows pressed even when it is also disabled,
     * and the empty set supplies normal for every other state.
     */
    public static ColorStateList createTextColorStateList(int normal, int pressed, int selected, int disabled) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_enabled}, new int[]{}
        };
        int[] colors = new int[]{pressed, selected, disabled, normal};
        return new ColorStateList(states, colors);
    }

    /**
     * Disabled views get the normal color.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int selected) {
        return createTextColorStateList(normal, pressed, selected, normal);
    }

    /**
     * Taken from the first non-null context passed to toggleSoftInput and reused for every later
     * call.
     */
    private static InputMethodManager inputMethodManager;

    /**
     * A null isOn toggles unconditionally. Otherwise it toggles only when isActive differs from
     * the request, meaning active and asked off or inactive and asked on; a matching state does
     * nothing.
     */
    public static void toggleSoftInput(Context context, Boolean isOn) {
        if (context != null) {
            if (null == inputMethodManager) {
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (null == isOn) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                boolean isActive = inputMethodManager.isActive();
                if (isActive && !isOn || !isActive && isOn) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Multiplies each channel by the matching component of color divided by 255: 0x80FF8000 keeps
     * red, scales green and alpha by about 0.502 and removes blue. Unlike updateColorFilter, no
     * offset column is set.
     */
    public static ColorFilter createColorFilterFromColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        ColorMatrix matrix = new ColorMatrix();
        float[] values = new float[] {
                red / 255f, 0, 0, 0, 0,
                0, green / 255f, 0, 0, 0,
                0, 0, blue / 255f, 0, 0,
                0, 0, 0, alpha / 255f, 0
        };
        matrix.set(values);
        return new ColorMatrixColorFilter(values);
    }

    /**
     * 给drawable加上色彩蒙版，使得图像产生变换
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // SRC_IN paints color wherever the drawable has pixels, keeping only its alpha shape.
        // Color 0 clears the filter instead, so fully transparent black cannot serve as a tint.
        // The same instance is returned.
        if (null != drawable) {
            if (0 == color) {
                drawable.clearColorFilter();
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * 缩放drawable
     */
    public static Drawable scaleDrawableBitmap(Drawable drawable, int width, int height) {
        // Clears any filter, renders to a bitmap at intrinsic size and wraps a scaled copy in a
        // new BitmapDrawable. Any Throwable, including OutOfMemoryError or a null drawable,
        // returns the input as passed, apart from the filter already cleared.
        try {
            Drawable result = drawable;
            drawable.clearColorFilter();
            Bitmap tempBitmap = drawableToBitmap(drawable);
            if (null != tempBitmap) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, width,
                        height, true);
                result = new BitmapDrawable(ChocolateIME.appContext.getResources(), scaledBitmap);
            }

            return result;
        } catch (Throwable e) {
            return drawable;
        }
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. UnsupportedEncodingException
     * is an IOException, which is why that catch covers the encoding step; either failure leaves
     * null. A null input throws NullPointerException.
     */
    public static String md5(String string) {
        String hash = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes("UTF-8"));
            byte[] result = messageDigest.digest();
            hash = bytesToHex(result);
        } catch (NoSuchAlgorithmException e) {
            // Could not find "MD5" standard
        } catch (IOException e) {
            // Could not convert "UTF-8"
        }
        return hash;
    }

    /**
     * Feeds every string's UTF-8 bytes into one digest with no separator, so the lists ab, c and
     * a, bc give the same hash.
     */
    public static String md5OfList(List<String> stringList) {
        String hash = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (String string : stringList) {
                messageDigest.update(string.getBytes("UTF-8"));
            }
            byte[] result = messageDigest.digest();
            hash = bytesToHex(result);
        } catch (NoSuchAlgorithmException e) {
            // Could not find "MD5" standard
        } catch (IOException e) {
            // Could not convert "UTF-8"
        }
        return hash;
    }

    private static final String HEX_DIGITS = "0123456789abcdef";

    /**
     * Masking before the shift avoids sign extension: byte -91 (0xA5) gives (0xA0 >> 4) = 10,
     * written as a, then 5, so the pair is a5.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexResult = new StringBuilder();
        for (byte rawByte: bytes) {
            hexResult.append(HEX_DIGITS.charAt((rawByte & 0xF0) >> 4));
            hexResult.append(HEX_DIGITS.charAt((rawByte & 0xF)));
        }
        return hexResult.toString();
    }

    /**
     * Decodes with the platform default charset; both streams are closed only after a complete
     * read.
     */
    public static String readFileToString(File file) throws IOException {
        ByteArrayOutputStream ous = new ByteArrayOutputStream(1024);
        FileInputStream ins = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int readSize = 0;
        while ((readSize = ins.read(buffer)) != -1) {
            ous.write(buffer, 0, readSize);
        }

        ous.close();
        ins.close();

        byte[] resultbytes = ous.toByteArray();
        return new String(resultbytes);
    }

    /**
     * Closes ins when done, so the caller hands over ownership of the stream; decodes with the
     * platform default charset.
     */
    public static String readStreamToString(InputStream ins) throws IOException {
        ByteArrayOutputStream ous = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int readSize = 0;
        while ((readSize = ins.read(buffer)) != -1) {
            ous.write(buffer, 0, readSize);
        }

        ous.close();
        ins.close();

        byte[] resultbytes = ous.toByteArray();
        return new String(resultbytes);
    }

    private static final String[] URL_PREFIXES = { HTTP_PREFIX, "https://" };

    public static String prependBaseUrl(String url, String baseUrl) {
        if (!TextUtils.isEmpty(url)) {
            for (String urlPrefix : URL_PREFIXES) {
                if (url.startsWith(urlPrefix)) {
                    return url;
                }
            }

            // url not begin with "http://" or "https://",so we need prepend base url
            return baseUrl + url;
        }
        return "";
    }

    /**
     * 判断时间戳是否为今天
     */
    public static boolean isSameDayAsNow(long timestamp) {
        // Compares calendar year, month and day in the default time zone. True only when all three
        // match today and the timestamp is not later than now, so a time later today gives false.
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(timestamp);
        int dateYear = dateCal.get(Calendar.YEAR);
        int dateMonth = dateCal.get(Calendar.MONTH);
        int dateDay = dateCal.get(Calendar.DAY_OF_MONTH);

        dateCal.setTimeInMillis(System.currentTimeMillis());
        int curYear = dateCal.get(Calendar.YEAR);
        int curMonth = dateCal.get(Calendar.MONTH);
        int curDay = dateCal.get(Calendar.DAY_OF_MONTH);

        // 不在今天的几种情况
        if (curYear < dateYear
                || (curYear == dateYear && curMonth < dateMonth)
                || (curYear == dateYear && curMonth == dateMonth && curDay < dateDay)
                || curYear > dateYear
                || curMonth > dateMonth
                || curDay > dateDay
                || System.currentTimeMillis() < timestamp) {
            return false;
        }

        return true;
    }

    /**
     * Reads the UMENG_CHANNEL meta-data entry from the manifest. Missing meta-data makes bundle
     * null, and the resulting NullPointerException is caught, leaving the empty string; a bundle
     * without the key returns null.
     */
    public static String getUmengChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = ChocolateIME.appContext.getPackageManager().getApplicationInfo(
                    ChocolateIME.appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            channel = bundle.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Runs chmod through execAsRoot and blocks in waitFor until the shell exits; failures,
     * including a device without su, are printed and ignored.
     */
    public static void chmodAlarmDevice() {
        try {
            Process p = execAsRoot("chmod 666 /dev/alarm");
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a root shell, preferring the binary at /system/xbin/ru when present and otherwise su
     * from the search path. The command is written to its standard input followed by exit $?, so
     * the shell ends with the command's status, and closing the stream signals end of input. The
     * process is returned for the caller to wait on.
     */
    private static Process execAsRoot(String command) throws IOException {
        File RUN_AS_FOUR_GREEN_HEROES = new File("/system/xbin/ru");
        Process s;
        if (RUN_AS_FOUR_GREEN_HEROES.exists()) {
            s = Runtime.getRuntime().exec(RUN_AS_FOUR_GREEN_HEROES.getAbsolutePath());
        } else {
            s = Runtime.getRuntime().exec("su");
        }
        if (s != null) {
            DataOutputStream os = null;
            try {
                os = new DataOutputStream(s.getOutputStream());
                os.writeBytes(command + "\n");
                os.writeBytes("exit $?\n");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return s;
    }

    /**
     * Detects the system build by loading build.prop from the system root and checking whether any
     * of the three properties named by the constants is present.
     */
    public static final class MiuiChecker {
        private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
        private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
        private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
        private static boolean checked = false;
        private static boolean miuiDetected = false;

        public static boolean isMiui() {
            // The result is cached only after a successful read; on IOException checked stays
            // false, so each later call retries and returns false meanwhile.
            if (!checked) {
                Properties buildProps = new Properties();
                FileInputStream propsIn = null;
                try {
                    propsIn = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                    buildProps.load(propsIn);
                    miuiDetected = (buildProps.getProperty(MIUI_VERSION_CODE_PROP,
                            null) != null
                            || buildProps.getProperty(MIUI_VERSION_NAME_PROP,
                            null) != null
                            || buildProps.getProperty(MIUI_STORAGE_PROP,
                            null) != null);
                    checked = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != propsIn) {
                        try {
                            propsIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return miuiDetected;
        }
    }

    /**
     * Serializable wrapper around a string map; values is stored as given, so serialization
     * succeeds only if the map implementation is itself serializable.
     */
    public final static class SerializableStringMap implements Serializable {
        private Map<String, String> values;

        public Map<String, String> getValues() {
            return values;
        }

        public void setValues(Map<String, String> values) {
            this.values = values;
        }
    }

    /**
     * Watches the external emoji directory for deletions and restores its files from copies kept
     * in the app's files directory. Its static fields need ChocolateIME.appContext during class
     * initialization, when the one shared instance is also created.
     */
    public final static class EmojiFileObserver extends FileObserver {
        private final static String EMOJI_DIR = StoragePaths.getExternalRootPath() + "tencent"
                + File.separator + "MobileQQ" + File.separator + "emoji";
        private final static String EMOJI_INDEX_NAME = "emojiindex";
        private final static String EMOJIS_DIR_NAME = "emojis";
        private static final String QQ_EMOJI_INDEX_PATH = EMOJI_DIR + File.separator
                + EMOJI_INDEX_NAME;
        private static final String QQ_EMOJIS_PATH = EMOJI_DIR + File.separator
                + EMOJIS_DIR_NAME;

        private static final String FILES_DIR = ChocolateIME.appContext.getFilesDir().toString();
        private static final String LOCAL_EMOJI_INDEX_PATH = FILES_DIR + File.separator
                + EMOJI_INDEX_NAME;
        private static final String LOCAL_EMOJIS_PATH = FILES_DIR + File.separator
                + EMOJIS_DIR_NAME;

        private final static String TQ_EMOJI_FILE = "tq.em";

        /**
         * Mask DELETE only; watching begins only once startEmojiWatch is called.
         */
        private static EmojiFileObserver instance = new EmojiFileObserver(EMOJI_DIR,
                FileObserver.DELETE);

        public static EmojiFileObserver getInstance() {
            return instance;
        }

        public EmojiFileObserver(String path, int mask) {
            super(path, mask);
        }

        /**
         * FileObserver delivers events on its own background thread, so syncEmojiFiles runs off
         * the main thread.
         */
        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                case FileObserver.DELETE:
                    syncEmojiFiles();
                    break;
            }
        }

        /**
         * Both start and stop act on the shared instance, whichever object they are called on.
         */
        public void startEmojiWatch() {
            instance.startWatching();
        }

        public void stopEmojiWatch() {
            instance.stopWatching();
        }

        /**
         * Ready means both the index file and the emojis path exist; their contents are not
         * checked.
         */
        public static boolean isQqEmojiReady() {
            boolean indexReady = new File(QQ_EMOJI_INDEX_PATH).exists();
            boolean emojisReady = new File(QQ_EMOJIS_PATH).exists();
            return indexReady && emojisReady;
        }

        public static boolean isLocalEmojiReady() {
            boolean indexReady = new File(LOCAL_EMOJI_INDEX_PATH).exists();
            boolean emojisReady = new File(LOCAL_EMOJIS_PATH).exists();
            return indexReady && emojisReady;
        }

        /**
         * Three cases: a complete external set is copied into the files directory when the local
         * set is incomplete; otherwise the external directory is created and filled from a
         * complete local set; and when neither set exists, tq.em is extracted from assets/dat
         * once, unzipped into the files directory and copied out. Any exception is printed and
         * ends the sync.
         */
        public static void syncEmojiFiles() {
            try {
                if (isQqEmojiReady()) {
                    if (!isLocalEmojiReady()) {
                        FileUtils.copyFile(QQ_EMOJI_INDEX_PATH, LOCAL_EMOJI_INDEX_PATH);
                        FileUtils.copyFile(QQ_EMOJIS_PATH, LOCAL_EMOJIS_PATH);
                    }
                } else {
                    File emojiDir = new File(EMOJI_DIR);
                    if (!emojiDir.exists()) {
                        emojiDir.mkdirs();
                    }

                    if (isLocalEmojiReady()) {
                        FileUtils.copyFile(LOCAL_EMOJI_INDEX_PATH, QQ_EMOJI_INDEX_PATH);
                        FileUtils.copyFile(LOCAL_EMOJIS_PATH, QQ_EMOJIS_PATH);
                    } else {
                        // unpack tq.em from assets, then copy it to QQ.
                        String tqEmojiPath = FILES_DIR + File.separator + TQ_EMOJI_FILE;
                        File tqEmojiFile = new File(tqEmojiPath);
                        if (!tqEmojiFile.exists()) {
                            InputStream is = ChocolateIME.appContext.getAssets().open(
                                    "dat" + File.separator
                                            + TQ_EMOJI_FILE);
                            if (null == is) {
                                return;
                            }
                            OutputStream os = new FileOutputStream(tqEmojiFile);
                            FileUtils.copyStream(is, os);
                            is.close();
                            os.close();
                        }
                        // The archive is deleted only after a successful unzip, so a failed unzip
                        // keeps tq.em for the next attempt without extracting it from assets
                        // again.
                        if (FileUtils.unzipFile(tqEmojiPath, FILES_DIR)) {
                            FileUtils.copyFile(LOCAL_EMOJI_INDEX_PATH, QQ_EMOJI_INDEX_PATH);
                            FileUtils.copyFile(LOCAL_EMOJIS_PATH, QQ_EMOJIS_PATH);
                            // no need to save tq.em
                            tqEmojiFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
