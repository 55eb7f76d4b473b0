/*
 * Manages the keyboard's GIF packs: an ordered pack list persisted line by line to gif.dat, a
 * path-keyed drawable cache, a background task that clears files of GIF entities beyond a cap, and
 * sharing a GIF to another app or as a text link. The singleton reads gif.dat when it is created,
 * and each method that changes the list rewrites the whole file afterwards. Static fields read
 * ChocolateIME.appContext during class initialization, so that context must be set before the
 * class is first used. A downloaded archive goes to downloadGif, which unpacks it and records the
 * pack at the front of the list.
 */
package com.brinotro.chocolateime;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.thread.StoppableThread;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.chocolateime.util2.ZipUtils;
import com.brinotro.octopusime.R;
import com.lidroid.xutils.c.c.f;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class GifManager {

    public static final String GIF_BASE_URL = "http://cdn.example/gifs/";

    private static GifManager instance;

    public static final int MAX_GIF_COUNT = 200;
    public static final int RECENT_LIMIT = 300;

    /**
     * Holds the current trim thread so trimGifCache can tell whether one is already running.
     */
    private static GifCacheTrimTask cacheTask;

    public static GifList.GifItem currentGif;

    /**
     * Loaded when the class initializes; the static block below gives it a linear interpolator.
     */
    public static Animation rotationAnimation = AnimationUtils.loadAnimation(ChocolateIME.appContext, R.anim.rotation);

    /**
     * Shared by all callers and guarded by synchronizing on the map itself; keys are file paths.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String MOMO_PACKAGE = "com.immomo.momo";

    private static final String SPEC_VALUE = "spec";

    private static final String GIF_PAGE_URL = "http://share.example/gifpage.html?img=";

    public final static String PROGRESS_EXTRA = "gif_progress";
    public final static String URL_EXTRA = "gif_url";

    /**
     * A package with a non-null value here counts as a share target for shareGif and
     * isSharePackage; any other package gets a text link instead.
     */
    private static Map<String, String> sharePackages = new HashMap<String, String>();

    /**
     * Built from the app's files directory at class load; saveGifList overwrites this file and
     * loadGifList reads it.
     */
    public static String gifFilePath = ChocolateIME.appContext.getFilesDir().toString() + File.separator + "gif.dat";

    static {
        sharePackages.put(WECHAT_PACKAGE, SPEC_VALUE);
        sharePackages.put(QQ_PACKAGE, SPEC_VALUE);
        sharePackages.put("com.tencent.mobileqqi", SPEC_VALUE);
        sharePackages.put("com.tencent.qqlite", SPEC_VALUE);

        LinearInterpolator lin = new LinearInterpolator();
        rotationAnimation.setInterpolator(lin);

        // Assigned here although declared further down; that later declaration has no initializer,
        // so this value is kept.
        broadcastManager = LocalBroadcastManager.getInstance(ChocolateIME.appContext);

    }

    private static final int[] pageStringIds = {
            R.string.gif_page_meinanzi, R.string.gif_page_meinanzi,
            R.string.gif_page_xiaolongnv, R.string.gif_page_baizhanji, R.string.gif_page_bigeli,
            R.string.gif_page_caicai, R.string.gif_page_xiangjiaoren, R.string.gif_page_chunhua,
            R.string.gif_page_cuncunhu, R.string.gif_page_blackrabbit, R.string.gif_page_kelecat,
            R.string.gif_page_daidai, R.string.gif_page_happybrother, R.string.gif_page_jianjiangou,
            R.string.gif_page_mailafeng, R.string.gif_page_lanxiaozi, R.string.gif_page_maomaotu,
            R.string.gif_page_aixinyang, R.string.gif_page_nalacat, R.string.gif_page_paonan,
            R.string.gif_page_tusiji, R.string.gif_page_xiongxiaodi, R.string.gif_page_zhenrenbiaoqing};

    private static final UMSocialService shareService;

    static {
        // Created once per class load; shareGif sets its media before each post.
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

        // 添加微信
        UMWXHandler wxHandler = new UMWXHandler(ChocolateIME.appContext, ShareKeys.WEIXIN_APP_ID, ShareKeys.WEIXIN_APP_SECRET);
        wxHandler.addToSocialSDK();
    }


    public static LocalBroadcastManager broadcastManager;

    /**
     * Starts a trim thread only when none is running: a thread not yet started is started, a
     * finished one is replaced by a new one, and a live one is left alone.
     */
    public void trimGifCache() {
        if (cacheTask == null) {
            cacheTask = new GifCacheTrimTask();
            cacheTask.start();
        } else {
            Thread.State state = cacheTask.getState();
            if (state == Thread.State.NEW) {
                cacheTask.start();
            } else if (state == Thread.State.TERMINATED) {
                cacheTask = new GifCacheTrimTask();
                cacheTask.start();
            }
        }
    }

    /**
     * Runs once per thread; any failure during the query or the deletion is swallowed, and the
     * remaining entities stay untrimmed.
     */
    private static class GifCacheTrimTask extends StoppableThread {

        @Override
        public void run() {
            try {
                DbManager dbManager = DbManager.getInstance(ChocolateIME.appContext);
                List<GifEntity> list = dbManager.findAllBySelector(
                        f.a(GifEntity.class).a("frequency", ">", 0).c("frequency").c("lastUseTime"));
                // With more than MAX_GIF_COUNT entities, the surplus is taken from the head of the
                // query's order: for 230 entities, the first 30 lose their files and the last 200
                // stay.
                if (list != null && list.size() > MAX_GIF_COUNT) {
                    //删除最不常用的gif
                    int count = list.size() - MAX_GIF_COUNT;
                    for (int i = 0; i < count; i++) {
                        List<String> names = list.get(i).getGifNames();
                        for (int j = 0; j < names.size(); j++) {
                            FileUtils.deleteFile(StoragePaths.getGifPath() + names.get(j));
                        }
                        // The entity is kept but its frequency and time are set to zero after its
                        // files under the GIF directory are deleted.
                        GifEntity entity = list.get(i);
                        entity.setFrequency(0);
                        entity.setTime(0);
                        dbManager.updateEntity(entity);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * When the IME blocks the action, only the block handler runs. Otherwise the last path segment
     * of imagePath names the file, so "/sdcard/gif/a.gif" gives "a.gif".
     */
    public static void shareGif(LatinIME ime, String packageName, String imagePath,
                                String pageId, int numTag) {

        if (ime.isActionBlocked(true)) {
            ime.handleBlockedAction();
        } else {

            InputCounter.resetTracking();

            String[] names = imagePath.split(File.separator);
            String fileName = names[names.length - 1];
            FileLogger.logVerbose("GifManager", "imagePath = " + imagePath);
            // A null package or one outside sharePackages gets text committed with the pageId and
            // the page link for that file name.
            if (packageName == null || sharePackages.get(packageName) == null) {
                ime.commitText("分享图片：" + pageId + "["
                        + GIF_PAGE_URL + fileName + "]", true, true);
            } else {
                // Of the share targets only WECHAT_PACKAGE ends with this string, so the other
                // entries go to shareToApp.
                if (packageName.endsWith(WECHAT_PACKAGE)) {

                    // 设置微信好友分享内容
                    UMEmoji localGifImage = new UMEmoji(ChocolateIME.appContext, imagePath);
                    WeiXinShareContent weixinContent = new WeiXinShareContent(localGifImage);
                    // 设置分享内容
                    shareService.setShareMedia(weixinContent);
                    shareService.postShare(ChocolateIME.appContext, SHARE_MEDIA.WEIXIN, new ShareResultListener());

                } else {
                    shareToApp(packageName, imagePath);
                }

            }

            // Runs after every share that is not blocked, whichever branch was taken.
            ime.handleSpecialKey(12, numTag);
        }


    }

    /**
     * Sends the file with ACTION_SEND to the first resolved activity whose package equals
     * packageName; if none matches, nothing starts, and any exception is swallowed.
     */
    public static void shareToApp(String packageName, String filePath) {
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pm = ChocolateIME.appContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, 32);
            int j = 0;
            ComponentName cm = null;
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).activityInfo.packageName, packageName)) {
                    j = i;
                    cm = new ComponentName(list.get(j).activityInfo.packageName, list.get(j).activityInfo.name);
                    break;
                }
            }

            if (cm != null) {
                // Setting the component makes the intent explicit, so it goes straight to that
                // activity without a chooser.
                sendIntent.setComponent(cm);
                ChocolateIME.appContext.startActivity(sendIntent);
            }
        } catch (Exception e) {
        }

    }

    public static boolean isSharePackage(String packageName) {
        return packageName != null && sharePackages.get(packageName) != null;
    }

    /**
     * List order is display order; index 0 holds the most recently added pack.
     */
    private List<GifList.GifItem> gifList = new ArrayList<GifList.GifItem>();

    public GifManager() {
        loadGifList();
    }

    /**
     * Created lazily on the first call, which reads gif.dat through the constructor.
     */
    public static GifManager getInstance() {
        if (instance == null) {
            instance = new GifManager();
        }
        return instance;
    }

    /**
     * Position 0 is the recent slot and returns recent symbols of type 4; any other position maps
     * to gifList[position - 1], so position 3 returns the tags of the third pack.
     */
    public List<String> getGifNames2(int position) {
        List<String> tagList = null;
        List<String> list = new ArrayList<>();
        if (position == 0) {
            tagList = RecentSymbols.getInstance().getValuesOfType(4);
        } else {
            tagList = gifList.get(position - 1).getTags();
        }
        return tagList;
    }

    /**
     * Loads and caches a drawable for the path when absent; a failed load stores nothing, so the
     * next call tries again.
     */
    public void preloadDrawable(String path) {
        synchronized (drawableCache) {
            Drawable d = drawableCache.get(path);
            if (d == null) {
                d = loadDrawable(path);
                if (d != null) {
                    drawableCache.put(path, d);
                }
            }
        }
    }

    /**
     * Paths ending in .gif become animated GifDrawables and others go through
     * Drawable.createFromPath; any exception returns null.
     */
    public Drawable loadDrawable(String path) {
        Drawable d = null;
        try {
            if (path.endsWith(".gif")) {
                d = new GifDrawable(path);
            } else
                d = Drawable.createFromPath(path);
        } catch (Exception e) {
        }

        return d;
    }

    /**
     * Calls preloadDrawable while holding the map lock; Java monitors are reentrant, so the nested
     * synchronized block does not deadlock.
     */
    public Drawable getCachedDrawable(String path) {
        synchronized (drawableCache) {
            Drawable d = drawableCache.get(path);
            if (d == null) {
                preloadDrawable(path);
                d = drawableCache.get(path);
            }
            return d;
        }
    }

    public void evictDrawable(String path) {
        synchronized (drawableCache) {
            drawableCache.remove(path);
        }
    }

    public void clearDrawableCache() {
        synchronized (drawableCache) {
            drawableCache.clear();
        }
    }

    /**
     * Positions at or past the end are ignored; a removal rewrites gif.dat.
     */
    public synchronized void removeGifAt(int position) {
        if (gifList != null && position < gifList.size()) {
            gifList.remove(position);
            saveGifList();
        }
    }

    /**
     * Each URL removes at most one pack, the first that indexOfGif finds, and each removal
     * rewrites the file.
     */
    public synchronized void removeGifs(List<String> list) {

        if (gifList != null && list != null) {
            for (int j = 0; j < list.size(); j++) {
                int i = indexOfGif(list.get(j));
                if (i != -1) {
                    removeGifAt(i);
                }
            }
        }

    }

    private int indexOfGif(String url) {
        if (url == null) return -1;

        if (gifList != null) {
            for (int i = 0; i < gifList.size(); i++) {
                // Matches when the given string contains the pack's image URL, so "dir/pack.zip"
                // matches a pack whose URL is "pack.zip".
                if (url.contains(gifList.get(i).getImageUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public synchronized void addRecentGif(GifList.GifItem gif) {
        boolean isContains = false;
        try {
            for (int j = 0; j < gifList.size(); j++) {
                // Deduplicates by title: a pack already held is replaced in place, so an update
                // keeps its new version. An exception during the scan, such as a null title,
                // counts as not contained.
                if (gifList.get(j).getTitle().equals(gif.getTitle())) {
                    gifList.set(j, gif);
                    saveGifList();
                    isContains = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        // A new title is inserted at index 0, so it becomes the first pack shown.
        if (!isContains) {
            gifList.add(0, gif);
            saveGifList();
        }
    }

    /**
     * Overwrites gif.dat with one line per pack: title, comma-joined tags, version and image URL,
     * separated by ':'.
     */
    private void saveGifList() {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(gifFilePath));

            for (int j = 0; j < gifList.size(); j++) {

                // loadGifList keeps a line only when splitting on ':' gives exactly four parts, so
                // no field may contain ':'.
                out.write(gifList.get(j).getTitle() + ":"
                        + TextUtils.join(",", gifList.get(j).getTags()) + ":"
                        + gifList.get(j).getVersion() + ":"
                        + gifList.get(j).getImageUrl());
                out.newLine();

            }

        } catch (Exception e) {
        } finally {
            // If opening the writer failed, out is null and the close throws; that exception is
            // caught.
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both positions must lie inside the list, or nothing happens.
     */
    public synchronized void moveGif(int oldPosition, int newPosition) {

        if (oldPosition < 0 || oldPosition >= gifList.size() ||
                newPosition < 0 || newPosition >= gifList.size()) {
            return;
        }

        // The item is copied to its target first and the old copy removed after. For [A,B,C,D,E],
        // moving 1 to 3 inserts B at 4 and removes index 1, giving [A,C,D,B,E]; moving 3 to 1
        // inserts D at 1 and removes index 4, giving [A,D,B,C,E].
        if (oldPosition < newPosition) {
            gifList.add(newPosition + 1, gifList.get(oldPosition));
            gifList.remove(oldPosition);
        } else {
            gifList.add(newPosition, gifList.get(oldPosition));
            gifList.remove(oldPosition + 1);
        }

        saveGifList();
    }

    /**
     * Returns the internal list itself; edits made through it are not saved until a method here
     * rewrites gif.dat.
     */
    public List<GifList.GifItem> getGifList() {
        return gifList;
    }

    /**
     * The list is cleared only after the file opens, so a missing file leaves it unchanged. Lines
     * without exactly four ':' parts are skipped, and a non-numeric version throws and ends the
     * read, keeping the packs added before it.
     */
    private List<GifList.GifItem> loadGifList() {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(gifFilePath));
            gifList.clear();
            String str;
            while ((str = in.readLine()) != null) {
                if (str != null) {
                    GifList.GifItem gif = new GifList.GifItem();
                    String items[] = str.split(":");
                    if (items != null && items.length == 4) {
                        gif.setTitle(items[0]);
                        gif.addTags(items[1].split(","));
                        gif.setVersion(Integer.valueOf(items[2]));
                        gif.setImageUrl(items[3]);
                        gifList.add(gif);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return gifList;
    }

    /**
     * Sizes above 1 MiB show as whole MiB and others as whole KiB, both truncated: 1,572,864 gives
     * "1M", exactly 1,048,576 gives "1024K", and 500 gives "0K".
     */
    public static String formatSize(long size) {
        return size > 1024 * 1024 ? String.valueOf(size / (1024 * 1024)) + "M" : String.valueOf(size / 1024) + "K";
    }

    public boolean containsGif(String title) {
        boolean contains = false;
        List<GifList.GifItem> list = GifManager.getInstance().getGifList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the stored version of the first pack with that title, or 0 when none matches.
     */
    public long getGifSize(String title) {
        long size = 0;
        List<GifList.GifItem> list = GifManager.getInstance().getGifList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                size = list.get(i).getVersion();
                break;
            }
        }
        return size;
    }


    public static void sendProgressBroadcast(int completed, String title) {
        Intent completeIntent = new Intent("android.intent.action.DOWNLOAD_GIF_INFO");
        completeIntent.putExtra(GifManager.PROGRESS_EXTRA, completed);
        completeIntent.putExtra(GifManager.URL_EXTRA, title);
        broadcastManager.sendBroadcast(completeIntent);
    }

    /**
     * Returns the text after the last '/', so "a/b/c.zip" gives "c.zip"; a string without '/' is
     * returned whole.
     */
    public static String getFileName(String host) {
        String filenames[] = host.split("/");
        return filenames[filenames.length - 1];
    }

    /**
     * Unpacks the archive into the GIF directory, deletes the archive and records the pack at the
     * front of the list. It returns true only if all three steps finish; an exception skips the
     * later steps and returns false.
     */
    public boolean downloadGif(String filePath, GifList.GifItem item) {
        boolean unzipped = false;
        try {
            File file = new File(filePath);
            ZipUtils.unzipFile(file, StoragePaths.getGifPath());
            FileUtils.deleteFile(filePath);
            // 存到最近使用
            GifManager.getInstance().addRecentGif(item);
            unzipped = true;
        } catch (Exception e) {
        }
        return unzipped;
    }

}
