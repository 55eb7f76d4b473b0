/*
 * Works out and creates the app's storage folders. The public storage root is chosen once: a saved
 * setting wins, otherwise a hidden folder under external storage when it is mounted, or the app's
 * data folder. That choice is saved back and marked with a .nomedia file, and the gif, gifPre,
 * per-user and cache folders hang off it. Several getters cache their path in a static field after
 * the first call and create the folder with mkdirs. Free-space helpers report bytes or megabytes
 * for the data or external volume.
 */
package com.brinotro.chocolateime.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.AppSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class StoragePaths {
    /**
     * Storage kinds understood by getPathStorageType and getAvailableBytes.
     */
    public static final int typeExternal = 0;
    public static final int typeData = 1;
    public static final long bytesPerKb = 1024;
    public static final long bytesPerMb = 1048576;
    public static final long expireDays = 30;

    private static String filesPath;
    private static String cachePath;
    /**
     * Must stay declared before cacheDirPath. Static initializers run in text order, and
     * cacheDirPath's initializer calls getPublicStoragePath, which fills this field; a null
     * initializer placed after it would erase that value.
     */
    private static String publicStoragePath = null;

    private static String gifPath = null;
    private static String gifPrePath = null;
    private static String apkPath = null;

    private static final String externalRootPath =
            Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
    private static final String octopusPath = externalRootPath+".Octopus"+File.separator;     //"/sdcard/.Octopus"
    private static final String appDataPath = Environment.getDataDirectory().getAbsolutePath() +
            File.separator+"data"+File.separator+ ChocolateIME.appContext.getPackageName()+File.separator;
    /**
     * Built during class initialization, so merely loading this class reads settings and may
     * create the public folder.
     */
    private static final String cacheDirPath = getPublicStoragePath()+"cache"+File.separator;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The empty .nomedia file asks media scanners to skip the folder; a failure to create it is
     * only logged.
     */
    private static void createNoMediaFile(String parentPath) {
        File f = new File(parentPath, ".nomedia");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getPublicStoragePath() {

        if(null == publicStoragePath) {
            // A saved path is reused as is, even if external storage has been unmounted since it
            // was chosen.
            String fullPath = AppSettings.getString("public_storage_path", "");
            if(0 == fullPath.trim().length()) {
                if(isExternalStorageMounted()) {
                    // use external storage
                    fullPath = octopusPath;
                } else {
                    // use app data path
                    fullPath = appDataPath;
                }
                AppSettings.putString("public_storage_path", fullPath);
            }
            ensureDirExists(fullPath);
            createNoMediaFile(fullPath);
            publicStoragePath = fullPath;
        }

        return publicStoragePath;
    }

    public static String getExternalRootPath() {
        return externalRootPath;
    }

    public static String getOctopusPath() {
        return octopusPath;
    }

    public static String getAppDataPath() {
        return appDataPath;
    }

    /**
     * Recomputed on every call, so the field only holds the latest result.
     */
    public static String getFilesPath(){
        filesPath = ChocolateIME.appContext.getFilesDir().getAbsolutePath() + File.separator;
        return filesPath;
    }
    public static String getDefaultFilesPath(){
        return getFilesPath();
    }
    
    public static String[] getStorageVolumePaths() {
        StorageManager sm = (StorageManager) ChocolateIME.appContext.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            // The volume-path method is looked up by reflection; any failure is logged and the
            // method returns null.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            paths = (String[]) getVolumePaths.invoke(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static String getApkPath(){
        // The external-or-files choice is made on the first call and cached, even if the mount
        // state changes later.
        if (null == apkPath) {

            if (isExternalStorageMounted()) {
                apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "download" + File.separator + ".um" + File.separator + "APK" + File.separator;
            } else {
                apkPath = getFilesPath() + "download"
                        + File.separator + ".um" + File.separator + "APK" + File.separator;
            }

            File picDir = new File(apkPath);
            if(!picDir.exists()) {
                if(picDir.mkdirs()){

                }
            }
        }
        return apkPath;
    }

    public static String getGifPath() {

        if(null == gifPath) {
            gifPath = getPublicStoragePath() + "gif" + File.separator;
            File picDir = new File(gifPath);
            if (!picDir.exists()) {
                if (picDir.mkdirs()) {

                }
            }
        }
        return gifPath;
    }

    public static String getGifPrePath() {

        if(null == gifPrePath) {
            gifPrePath = getPublicStoragePath() + "gifPre" + File.separator;
            File picDir = new File(gifPrePath);
            if (!picDir.exists()) {
                if (picDir.mkdirs()) {

                }
            }
        }
        return gifPrePath;
    }

    /**
     * Not cached: each call rebuilds the path, inserting the user name as given, and creates the
     * folder if it is missing.
     */
    public static String getUserFilesPath( String userName ){

        String fullPath = getPublicStoragePath() + userName + File.separator + "files" + File.separator;
        File picDir = new File(fullPath);
        if(!picDir.exists()) {
            if(picDir.mkdirs()) {

            }
        }
        return fullPath;
    }

    /**
     * A null path asks about the current default by mount state. Otherwise any path containing the
     * external root string counts as external.
     */
    public static int getPathStorageType(String incomePath) {
        if(null == incomePath) {
            return isExternalStorageMounted() ? typeExternal : typeData;
        } else {
            if(incomePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                return typeExternal;
            }
            return typeData;
        }
    }



    /**
     * API 18 and later use the long getters. Before that, the int block count is widened to long
     * before the multiply, so large volumes do not overflow int. Any type other than the two
     * constants gives 0.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static long getAvailableBytes(int storageType) {
        long ret = 0;
        StatFs stat = null;

        if(storageType == typeData) {
            File path = Environment.getDataDirectory();
            stat = new StatFs(path.getPath());
        } else if( storageType == typeExternal) {
            File path = Environment.getExternalStorageDirectory();
            stat = new StatFs(path.getPath());
        }
        if(null != stat) {
            if(Build.VERSION.SDK_INT >= 18) {
                ret = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }else {
                ret = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }

        return ret;
    }


    /**
     * Whole megabytes, rounded down; for example, 5,767,168 bytes divided by 1,048,576 gives 5.
     */
    public static long getAvailableMegabytes(int storageType) {

        return getAvailableBytes(storageType) / bytesPerMb;
    }

    /**
     * make sure the directory is existent.
     * @param dirPath specify the directory at which to ensure its presence
     */
    public static void ensureDirExists(String dirPath) {

        File dir = new File(dirPath);
        // Also calls mkdirs when the path names an existing file.
        if(!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
    }

    /**
     * The folder on external storage that a scene export takes whole, under its name ".Octopus"
     * (ImportRunnable puts those entries back under the external root).
     */
    public static String getSceneDir() {
        return getOctopusPath();
    }

    /**
     * The app's data folder, which holds the scene words and their table; an export takes it
     * under the package name, which ImportRunnable cuts off to find where it goes back.
     */
    public static String getSceneCacheDir() {
        return getAppDataPath();
    }

    /** The folder an export is written under: the external storage root. */
    public static String getBaseDir() {
        return getExternalRootPath();
    }

    /**
     * The cache folder sits under the public storage root, and it is created on the first call.
     */
    public static String getCachePath() {
        if (null == cachePath) {
            ensureDirExists(cacheDirPath);
            cachePath = cacheDirPath;
        }
        return cachePath;
    }
}
