/*
 * Models one keyboard theme as both a stored row and a purchasable product, and runs its life
 * cycle: fetching the catalog, downloading, applying and deleting. Two request classes parse
 * server JSON through fromJSON and merge each entry into the local store by signature. The merge
 * keeps the stored row id, drops packages whose md5 changed and flags themes that disappeared from
 * the server. download writes the package under THEME_PACKAGE_PATH, and its callback records the
 * downloaded state; applyTheme unzips into a temporary folder and swaps it in for the extracted
 * theme folder. Sideloaded packages are scanned by loadThemes, which extracts each one's
 * theme.json and thumbnail beside it.
 */
package com.brinotro.chocolateime.dbentity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.SuggestionCallback;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.ProductInfo;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.ApiRequest;
import com.brinotro.chocolateime.net.request.ApiRequest.HttpMethod;
import com.brinotro.chocolateime.net.request.ApiRequest.ProgressListener;
import com.brinotro.chocolateime.net.request.DownloadTask;
import com.brinotro.chocolateime.net.request.JsonArrayHandler;
import com.brinotro.chocolateime.net.request.ProductRequest;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ProtocolThread;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ZipUtils;
import com.brinotro.octopusime.R;
import com.lidroid.xutils.c.a.b_2;
import com.lidroid.xutils.c.a.h;
import com.lidroid.xutils.c.a.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one theme; the signature is the key used to match server entries, stored rows
 * and sideloaded packages, while the numeric id comes from the store.
 */
@h(a = "custom_theme")
public class CustomThemeEntity extends EntityBase implements ProductInfo{
    
    /**
     * Every theme parsed by fromJSON starts with this id; the merge code replaces it with the
     * stored row's id when the signature is already known.
     */
    public static final int INVALID_ID = -100;
    
    /**
     * Sent as the protocol version by both request classes.
     */
    public static final int THEME_VERSION = 6;

    /**
     * Key inside the ext object of the newer catalog format that carries the theme signature.
     */
    private static final String JSON_KEY_SIGNATURE = "indicator";

    /**
     * These two values depend on the build type and are reassigned by the static block below.
     */
    private static String TYPE = "android";
    private static String THEME_DIR_NAME = "themes";
    private static final String SHARING_URL_FORMAT = "http://theme-store.example/ms-inst.html?type=%s&signature=%s";
    private static final String LOCAL_THUMB_FILE_NAME_FORMAT = "thumb.%s.png";
    
    static {
        // DBG and ALPHA builds report android_debug, DEV reports android_dev, and any other build
        // keeps android.
        switch (AppConfig.buildType) {
        case DBG:
        case ALPHA:
            TYPE = "android_debug";
            break;
        case DEV:
            TYPE = "android_dev";
            break;
        }
        
        // The folder choice differs from the type choice: ALPHA shares the dev folder rather than
        // a debug one.
        switch (AppConfig.buildType) {
        case DBG:
            THEME_DIR_NAME = "themes_dbg";
            break;
        case DEV:
        case ALPHA:
            THEME_DIR_NAME = "themes_dev";
            break;
        }
    }
    
    /**
     * Internal app-storage folder that ApplyThemeTask removes on every apply; unlike the external
     * paths it does not depend on the build type.
     */
    public static final String THEME_PATH = ChocolateIME.appContext.getFilesDir()
            .getAbsolutePath() + File.separator + "themes" + File.separator;
    
    /**
     * Root of the external theme storage; the extract, package, custom and assets folders all hang
     * off it.
     */
    public static final String THEME_EXTERNAL_PATH = StoragePaths.getPublicStoragePath()
            + THEME_DIR_NAME + File.separator;
    
    public static final String THEME_EXTRACT_PATH = THEME_EXTERNAL_PATH + "files"
            + File.separator;
    
    /**
     * Apply unzips here first, so a failed unzip leaves the currently extracted theme in place.
     */
    public static final String THEME_EXTRACT_TMP_PATH = THEME_EXTERNAL_PATH + "files_tmp"
            + File.separator;
    
    /**
     * Downloaded server packages live here under their fileName.
     */
    public static final String THEME_PACKAGE_PATH = THEME_EXTERNAL_PATH + "pkgs" + File.separator;
    
    /**
     * Sideloaded packages that loadThemes scans, together with the json and png files it extracts
     * next to them.
     */
    public static final String THEME_CUSTOM_PKG_DIR = THEME_EXTERNAL_PATH + "custom" + File.separator;
    
    public static final String THEME_ASSETS_PKG_DIR = THEME_EXTERNAL_PATH + "assets" + File.separator;
    
    public static final String THEME_REL_RESOURCE_DIR = "CustomTheme" + File.separator;
    
    public static final String THEME_REL_NINEPATCH_DIR = THEME_REL_RESOURCE_DIR + "ninepatch"
            + File.separator;
    
    public static final String THEME_KEYBOARD_SOUND_FILE_NAME = "sounds" + File.separator
            + "theme_sound.snd";
    
    public static final String THEME_EXTRACTED_RESOURCE_DIR = THEME_EXTRACT_PATH
            + THEME_REL_RESOURCE_DIR;
    
    public static final String THEME_EXTRACTED_NINEPATCH_DIR = THEME_EXTRACT_PATH
            + THEME_REL_NINEPATCH_DIR;
    
    public static final String THEME_NINEPATCH_PATH = THEME_PATH + "ninepatch" + File.separator;

    public static final String THEME_PREFS_FILE_NAME = "prefs.ini";
    
    public static final String THEME_THUMB_FILE_NAME = "thumb.png";
    
    public static final String THEME_INFO_FILE_NAME = "theme.json";

    /**
     * Maps a category name to its rank. It is rebuilt from the sort array of every
     * ThemeInfoRequest response, read by getCategoryOrder, and shared by all instances.
     */
    private static final HashMap<String, Integer> CATEGORY_ORDER_MAP = new HashMap<String, Integer>();
 
    /**
     * Values held in musicType; fromJSON falls back to MUSIC_TYPE_NONE when the field is missing.
     */
    public static final int MUSIC_TYPE_NONE = 0;
    public static final int MUSIC_TYPE_EFFECT = 1;
    public static final int MUSIC_TYPE_MUSIC = 2;

    public static final String DIR_IN_ASSETS = "theme_pkgs";
    
    /**
     * Column names matching the field annotations below, for use in store queries.
     */
    public static final String COLUMN_APPLY_TIME = "apply_time";
    public static final String COLUMN_DOWNLOAD_TIME = "download_time";
    public static final String COLUMN_CREATE_TIME = "crt_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_IS_DOWNLOADED = "is_downloaded";
    public static final String COLUMN_IS_DELETED_FROM_SERVER = "is_deleted_from_server";
    public static final String COLUMN_IS_CUSTOM = "is_custom";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_CATEGORY_NAME = "category_name";
    
    @b_2(a = "name")
    public String name;

    @b_2(a = "signature")
    public String signature;

    @b_2(a = "md5")
    public String md5;

    @b_2(a = "version")
    public String version;

    @b_2(a = "size")
    public long size;

    @b_2(a = "category")
    public String category;

    @b_2(a = "category_name")
    @Deprecated
    public String categoryName;

    /**
     * Stored flag that setIsCustom keeps in step with from, and that ApplyThemeTask sets from
     * isLocalPkg.
     */
    @b_2(a = "is_custom")
    public boolean isCustom = false;
    
    @b_2(a = "url")
    public String url;

    @b_2(a = "thumb_url")
    public String thumbUrl;

    @b_2(a = "sharing_image_url")
    public String sharingImageUrl;
    
    @b_2(a = "sharing_text")
    public String shareText;
    
    @b_2(a = "sharing_title")
    public String shareTitle;
    
    @b_2(a = "crt_time")
    public Date crtTime;

    @b_2(a = "update_time")
    public Date updateTime;

    @b_2(a = "apply_time")
    public Date applyTime;

    @b_2(a = "download_time")
    public Date downloadTime;
    
    /**
     * For server themes this is a bare name under THEME_PACKAGE_PATH, built by updateFileName. For
     * sideloaded packages loadThemes stores the full path, which is why delete and apply open it
     * directly for local packages.
     */
    @b_2(a = "file_name")
    public String fileName;
    
    @b_2(a = "is_builtin_theme")
    public boolean isBuiltInTheme;

    /**
     * The constructors start this from isBuiltInTheme; download, delete and the merge code update
     * it later.
     */
    @b_2(a = "is_downloaded")
    private boolean isDownloaded;

    @b_2(a = "is_deleted_from_server")
    private boolean isDeletedFromServer;

    @b_2(a = "product_id")
    private String productId;
    
    /**
     * discount is counted in tenths; getCurrentPrice scales price by discount / 10.
     */
    @b_2(a = "price")
    private int price;
    
    @b_2(a = "discount")
    private int discount;
    
    @b_2(a = "is_bought")
    private boolean bought;
    
    @b_2(a = "image_url")
    private String imageUrl;
    
    @b_2(a = "musictype")
    private int musicType = MUSIC_TYPE_NONE;
    
    /**
     * fromJSON fills this from the onsale flag, and the newer catalog format leaves entries with
     * false out of its list.
     */
    @i
    private boolean isForSale;
    
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getCurrentPrice() {
        // Multiplies by the discount in tenths and truncates. For example, price 99 with discount
        // 8 gives 79.2, returned as 79. A discount of 0 gives 0.
        return (int) (price * discount / 10.0);
    }
    
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    @Override
    public int getDiscount() {
        return discount;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    @Override
    public boolean isBought() {
        return bought;
    }

    @Override
    public boolean needBuy() {
        // A purchase is needed only for a paid theme that is neither downloaded nor bought.
        return !isDownloaded && price > 0 && !bought;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setForSale(boolean isForSale) {
        this.isForSale = isForSale;
    }

    @Override
    public boolean isForSale() {
        return isForSale;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public int getMusicType() {
        return musicType;
    }

    /**
     * Where a package comes from. It picks the storage folder in getExternalDir and decides the
     * local-package paths in delete, apply and the thumbnail lookup.
     */
    public static enum ThemeSource {
        DEFAULT,
        ONLINE,
        ASSETS,
        CUSTOM,
    }
    
    /**
     * fromJSON never sets this, so server themes keep it null unless setIsCustom assigns it;
     * loadThemes sets it to the scanned source.
     */
    @i
    public ThemeSource from;
    
    @i
    private Bitmap thumbnail;

    /**
     * Cache filled on the first getLocalThumb call and reused afterwards.
     */
    @i
    private String localThumbPath;
    
    /**
     * Cache filled on the first getSharingUrl call.
     */
    @i
    private String sharingUrl;
    
    public CustomThemeEntity() {
    }

    /**
     * Built-in themes start out marked as downloaded, so needBuy returns false for them.
     */
    public CustomThemeEntity(int id, String name, String fileName,
            boolean isBuiltInTheme, Bitmap thumbnail) {
        this.setId(id);
        this.name = name;
        this.fileName = fileName;
        this.isBuiltInTheme = isBuiltInTheme;
        this.isDownloaded = isBuiltInTheme; // local theme stuff are all
                                            // downloaded.
        this.thumbnail = thumbnail;
    }

    public CustomThemeEntity(String name, String signature,
            boolean isBuiltInTheme, String thumbUrl) {
        this.name = name;
        this.signature = signature;
        this.isBuiltInTheme = isBuiltInTheme;
        this.isDownloaded = isBuiltInTheme; // local theme stuff are all
                                            // downloaded.
        this.thumbUrl = thumbUrl;
    }

    public String getCategory() {
        return category;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getName() {
        return name;
    }

    /**
     * Sideloaded packages and themes without a name show the localized default customise name
     * instead of their stored name.
     */
    public String getDisplayName() {
        if (isCustomPkg() || TextUtils.isEmpty(name))
            return ChocolateIME.appContext.getString(R.string.theme_customize_default_name);
        else
            return getName();
    }
    
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Maps from to a storage folder, and DEFAULT yields null. from must not be null here, because
     * a switch on a null enum throws NullPointerException.
     */
    public String getExternalDir() {
        String ret = null;
        switch (from) {
        case ONLINE:
            ret = THEME_PACKAGE_PATH;
            break;
        case ASSETS:
            ret = THEME_ASSETS_PKG_DIR;
            break;
        case CUSTOM:
            ret = THEME_CUSTOM_PKG_DIR;
            break;
        }
        return ret;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * With an md5 the name is the md5 plus .octh. Without one it is signature, _v and version plus
     * .octh; for example, signature abc with version 3 gives abc_v3.octh. getName keeps only the
     * last path segment, so the result is a bare file name even if the inputs contain separators.
     */
    public void updateFileName() {
        setFileName(new File(TextUtils.isEmpty(md5)
                ? (getSignature() + "_v" + version + THEME_PACKAGE_EXTENSION)
                : md5 + THEME_PACKAGE_EXTENSION).getName());
    }

    public boolean isBuiltInTheme() {
        return isBuiltInTheme;
    }

    public void setBuiltInTheme(boolean isBuiltInTheme) {
        this.isBuiltInTheme = isBuiltInTheme;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }

    /**
     * Shifts truncate rather than round: 1,572,864 bytes gives 1MB, 2,048 gives 2KB and 500 gives
     * 500B.
     */
    public String getFormattedSize() {
        return size >= 1 << 20 ? (String.valueOf(size >> 20) + "MB") : 
                size >= 1 << 10 ? (String.valueOf(size >> 10) + "KB") : (String.valueOf(size) + "B");
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
    
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    
    public String getSharingImageUrl() {
        return sharingImageUrl;
    }

    public void setSharingImageUrl(String sharingImageUrl) {
        this.sharingImageUrl = sharingImageUrl;
    }
    
    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
    
    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }
    
    public Date getCrtTime() {
        return crtTime;
    }

    public void setCrtTime(Date crtTime) {
        this.crtTime = crtTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDeletedFromServer() {
        return isDeletedFromServer;
    }

    public void setDeletedFromServer(boolean isDeletedFromServer) {
        this.isDeletedFromServer = isDeletedFromServer;
    }

    public boolean isLocalPkg() {
        return isAssetPkg() || isCustomPkg();
    }

    public boolean isCustomPkg() {
        return from == ThemeSource.CUSTOM;
    }

    public boolean isAssetPkg() {
        return from == ThemeSource.ASSETS;
    }
    
    /**
     * true maps to CUSTOM, and false always resets from to DEFAULT, whatever source was set
     * before.
     */
    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
        this.from = isCustom ? ThemeSource.CUSTOM : ThemeSource.DEFAULT;
    }
    
    public boolean isCustom() {
        return isCustom;
    }

    /**
     * The path is computed once and cached, so later changes to md5 or signature do not move it.
     */
    public String getLocalThumb() {
        if (TextUtils.isEmpty(localThumbPath)) {
            if (isLocalPkg()) {
                // A local package keeps its thumbnail in its source folder, named after the
                // signature with .png.
                this.localThumbPath = getExternalDir() + new File(getSignature() + ".png").getName();
            } else {
                // A server theme's thumbnail file is keyed by md5 when one is known, for example
                // thumb.<md5>.png, and by signature otherwise. A changed md5 therefore points to a
                // new file.
                String existThumbName = TextUtils.isEmpty(getMd5())
                        ? getSignature() + "_thumb.png"
                        : String.format(LOCAL_THUMB_FILE_NAME_FORMAT, getMd5());
                this.localThumbPath = THEME_EXTERNAL_PATH + new File(existThumbName).getName();
            }
        }
        return this.localThumbPath;
    }
    
    /**
     * Filled once from TYPE and the signature; a later signature change is not reflected.
     */
    public String getSharingUrl() {
        if (TextUtils.isEmpty(sharingUrl)) {
            this.sharingUrl = String.format(SHARING_URL_FORMAT, TYPE, signature);
        }
        return this.sharingUrl;
    }
    
    /**
     * True only when category equals one fixed category literal.
     */
    public boolean hasAnimation() {
        return !TextUtils.isEmpty(category) && TextUtils.equals(category, "动画");
    }

    /**
     * Only the signature decides equality, so a server copy and a stored row of the same theme
     * compare equal whatever their ids. Two null signatures also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            if (o == this) {
                ret = true;
            } else if (o instanceof CustomThemeEntity) {
                CustomThemeEntity anotherO = (CustomThemeEntity) o;
                ret = TextUtils.equals(this.getSignature(), anotherO.getSignature());
            }
        }
        return ret;
    }

    /**
     * Built-in and local packages count as present without checking the disk; only server themes
     * are checked against THEME_PACKAGE_PATH plus fileName.
     */
    public boolean isPackageExists() {
        if (isBuiltInTheme || isLocalPkg() || new File(THEME_PACKAGE_PATH, getFileName()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Built-in and asset themes cannot be deleted; sideloaded ones can.
     */
    public boolean isDeletable() {
        return !isBuiltInTheme() && !isAssetPkg();
    }

    /**
     * Only server themes can be shared, since sharing builds a URL from the signature.
     */
    public boolean isSharable() {
        return !isBuiltInTheme() && !isAssetPkg() && !isCustomPkg();
    }

    /**
     * fromDB removes the row. forMerge skips every store write, because the merge code stores the
     * fresh server record under the same id right afterwards. With neither flag the row is kept
     * and its downloaded flag is updated.
     */
    private void deleteLocal(boolean fromDB, boolean forMerge) {
        boolean deleted = false;
        boolean existed = isPackageExists();
        if (existed) {
            // A sideloaded package is removed completely: the package at its full path, its json
            // and png files, and the stored row found by signature. The method returns without
            // reaching the flag handling below.
            if (isCustomPkg()) {
                new File(getFileName()).delete();
                new File(THEME_CUSTOM_PKG_DIR + new File(getSignature() + ".json").getName()).delete();
                new File(THEME_CUSTOM_PKG_DIR + new File(getSignature() + ".png").getName()).delete();
                CustomThemeEntity theme = ThemeManager.findBySignature(signature);
                if (theme != null) {
                    ThemeManager.deleteTheme(theme.getId());
                }
                return;
            }

            // The thumbnail is removed as well, and a failure to delete it is ignored.
            deleted = new File(THEME_PACKAGE_PATH, getFileName()).delete();

            try {
                new File(getLocalThumb()).delete();
            } catch (Exception e) {
            }
        }

        if (fromDB) {
            ThemeManager.deleteTheme(getId());
        } else if (!forMerge) {
            // A theme whose package was never on disk also ends up marked as not downloaded.
            setDownloaded(existed && !deleted); // stays downloaded only if the
                                                // package could not be deleted.
            ThemeManager.saveTheme(this);
        }
    }

    public void delete() {
        deleteLocal(false, false);
    }

    public void deleteFromDb() {
        deleteLocal(true, false);
    }

    /**
     * The package is written to THEME_PACKAGE_PATH plus fileName, so updateFileName must already
     * have run. DownloadCallback records the outcome before it forwards the result to the caller.
     */
    public ProtocolThread download(ProgressListener listener, ResultCallback callback) {
        return ProtocolRunner.start(
                new ThemeDownloadTask(getUrl(), THEME_PACKAGE_PATH + getFileName(), listener),
                new DownloadCallback(callback));
    }

    /**
     * Runs ApplyThemeTask in the background and reports to the callback.
     */
    public ProtocolThread applyTheme(ResultCallback callback) {
        return ProtocolRunner.start(new ApplyThemeTask(), callback);
    }

    /**
     * Starts at most one check while mThemeProtocol holds a request; a call made while one is
     * recorded does nothing.
     */
    public static void checkUpdate(final SuggestionCallback callback) {
        if (mThemeProtocol == null) {
            // Without an account no request is sent: the unread count is set to 1 and the callback
            // gets zero and empty values at once.
            if (Account.getInstance() == null) {
                AppSettings.setThemeUnreadCount(1);
                if (callback != null)
                    callback.onSuggestion(0, "", 0, "");
                return;
            }
            // The request runs with checkOnly true, so it only updates the unread count and stores
            // no themes.
            mThemeProtocol = new ThemeInfoRequest(true);
            ProtocolRunner.start(mThemeProtocol, new ThemeResetCallback(callback));
        }
    }

    /**
     * Counts both null and a time at or before the epoch as never set.
     */
    static boolean isDateUnset(Date date) {
        return date == null || date.getTime() <= 0;
    }

    /**
     * Newer catalog request that pages through themes_info with product fields. In check mode it
     * only counts new or changed themes; otherwise it merges every on-sale entry into the store
     * and flags stale ones.
     */
    public static class ThemeInfoRequest extends ProductRequest {

        private List<CustomThemeEntity> themes;

        private boolean checkOnly = false;
        
        private String category;

        /**
         * Asks for a page size of 50; the last argument is true only for full fetches.
         */
        private ThemeInfoRequest(long sinceId, boolean after, boolean checkOnly, String category) {
            super(sinceId, after, 50, !checkOnly); // 如果只是检查，不需要拉完整版本。
            this.checkOnly = checkOnly;
            this.category = category;
        }

        public ThemeInfoRequest(boolean checkOnly) {
            this(checkOnly, null);
        }
        
        public ThemeInfoRequest(boolean checkOnly, String category) {
            this(-1, false, checkOnly, category);
        }

        public ThemeInfoRequest(long sinceId, boolean after) {
            this(sinceId, after, false, null);
        }

        @Override
        protected void handleData(JSONObject root) throws Exception {
            // The rank table is rebuilt on every response, even a check-only one. An absent sort
            // array leaves it empty, and getCategoryOrder then gives every category 0.
            CATEGORY_ORDER_MAP.clear();
            final JSONArray sortJson = root.optJSONArray("sort");
            if (sortJson != null) {
                int size = sortJson.length();
                String key;
                for (int index = 0; index < size; index++) {
                    key = sortJson.optString(index);
                    CATEGORY_ORDER_MAP.put(key, index);
                }
            }
            JSONArray jArray = root.optJSONArray("data");
            List<CustomThemeEntity> list = new ArrayList<CustomThemeEntity>();
            CustomThemeEntity theme = null;
            Set<String> onsaleSigns = new HashSet<String>();
            Set<String> unsaleSigns = new HashSet<String>();
            // Entries that are not objects are skipped. Not-for-sale themes are kept out of the
            // list and only remembered by signature for the stale check below.
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject object = jArray.optJSONObject(index);
                if (object != null) {

                    theme = fromJSON(object, true);

                    if (!theme.isForSale()) {
                        unsaleSigns.add(theme.getSignature());
                    } else {
                        list.add(theme);
                        onsaleSigns.add(theme.getSignature());
                    }
                }
            }

            // Counts themes that are new locally or whose md5 differs or is missing locally. For
            // example, online themes A (not stored), B (same md5) and C (new md5) give an unread
            // count of 2.
            if (checkOnly) {
                int size = 0;
                CustomThemeEntity local = null;
                for (CustomThemeEntity onlineThm : list) {
                    local = ThemeManager.findBySignature(onlineThm.getSignature());
                    if (local != null) {
                        if (TextUtils.isEmpty(local.getMd5()) ||
                                !TextUtils.equals(local.getMd5(), onlineThm.getMd5()))
                            size++;
                    } else {
                        size++;
                    }
                }
                AppSettings.setThemeUnreadCount(size);
            } else {
                CustomThemeEntity localTheme = null;
                for (CustomThemeEntity onlineTheme : list) {
                    localTheme = ThemeManager.findBySignature(onlineTheme.getSignature());
                    if (localTheme != null) {
                        // Reusing the stored id makes storeTheme update the existing row rather
                        // than add a second one.
                        onlineTheme.setId(localTheme.getId());
                        // A missing or changed md5 means the package on disk is out of date. It is
                        // deleted in merge mode, so no store write races the storeTheme call
                        // below, and the old thumbnail goes with it.
                        if (TextUtils.isEmpty(localTheme.getMd5()) ||
                                !TextUtils.equals(localTheme.getMd5(), onlineTheme.getMd5())) {
                            localTheme.deleteLocal(false, true);
                            if (!TextUtils.isEmpty(localTheme.getLocalThumb()))
                                try {
                                    new File(localTheme.getLocalThumb()).delete();
                                } catch (Exception e) {
                                }
                        }
                        // A known theme copies the stored downloaded flag; an unknown one checks
                        // the disk for its package.
                        onlineTheme.setDownloaded(localTheme.isDownloaded());
                    } else {
                        onlineTheme.setDownloaded(onlineTheme.isPackageExists());
                    }

                    ThemeManager.storeTheme(onlineTheme);
                }

                // The stale scan runs only when the list is shorter than the stored count for the
                // category. A stored theme is stale if it is missing from the on-sale set or is
                // listed as not for sale.
                if (list.size() < ThemeManager.countThemesInCategory(category)) { // 如果有主题被删除。
                    for (CustomThemeEntity oldTheme : ThemeManager.getOnlineThemes(category)) {
                        if (!onsaleSigns.contains(oldTheme.getSignature()) ||
                                unsaleSigns.contains(oldTheme.getSignature())) {
                            oldTheme.setDeletedFromServer(true);
                            // Stale themes without a package file lose their row; those with a
                            // file keep it, flagged as deleted from the server.
                            if (!oldTheme.isPackageExists()) {
                                oldTheme.deleteFromDb();
                            }
                            ThemeManager.storeTheme(oldTheme);
                        }
                    }
                }
            }
            this.themes = list;
        }

        @Override
        protected String getType() {
            return "themes_info";
        }
        
        @Override
        protected int getVersion2() {
            return THEME_VERSION;
        }
        
        /**
         * Check mode asks only for the id, signature, sale flag, version, md5 and category; a full
         * fetch asks for every field.
         */
        @Override
        protected String getFields() {
            return checkOnly ? "_id,indicator,onsale,ext.version,ext.key,ext.category" : null;
        }
        
        /**
         * The category is URL-encoded as UTF-8 before it is added; an encoding failure only logs,
         * and the parameter is then left out.
         */
        @Override
        protected void addParams(Map<String, Object> params) {
            super.addParams(params);
            if (!TextUtils.isEmpty(category)) {
                try {
                    params.put("category", URLEncoder.encode(category, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        public List<CustomThemeEntity> getThemes() {
            return themes;
        }

    }

    /**
     * With no sort data every category ranks 0. Otherwise an unknown category gets
     * Integer.MAX_VALUE; for example, sort ["a","b"] gives b rank 1 and c Integer.MAX_VALUE.
     */
    static int getCategoryOrder(String category) {
        if (CATEGORY_ORDER_MAP.size() == 0) {
            return 0;
        }
        Integer num = CATEGORY_ORDER_MAP.get(category);
        return num == null ? Integer.MAX_VALUE : num;
    }

    /**
     * Builds a theme from one catalog entry. The newer format reads the product fields from the
     * top level and the rest from ext; the older format reads everything from the top level and
     * treats every entry as for sale. Missing times default to the current time.
     */
    public static CustomThemeEntity fromJSON(JSONObject object, boolean isNewApi) {
        CustomThemeEntity theme = new CustomThemeEntity();
        Date date;
        if (isNewApi) {
            theme.setProductId(object.optString("_id"));
            theme.setPrice(object.optInt("price"));
            theme.setDiscount(object.optInt("discount"));
            theme.setImageUrl(object.optString("image_url"));
            theme.setBought(object.optBoolean("buy"));
            theme.setForSale(object.optBoolean("onsale"));
            theme.setMusicType(object.optInt("musictype", MUSIC_TYPE_NONE));
            date = new Date();
            date.setTime(object.optLong("crt_ms", System.currentTimeMillis()));
            theme.setCrtTime(date);
            // the remaining fields are read from the "ext" object
            object = object.optJSONObject("ext");
            // The signature comes from the indicator key inside ext.
            theme.setSignature(object.optString(JSON_KEY_SIGNATURE));
        } else {
            date = new Date();
            date.setTime(object.optLong("crt_ms", System.currentTimeMillis()));
            theme.setCrtTime(date);
            theme.setSignature(object.optString("signature"));
            theme.setForSale(true);
        }
        // Every parsed theme starts as a non-built-in theme with INVALID_ID until the merge code
        // finds its stored row.
        theme.setId(INVALID_ID);
        theme.setBuiltInTheme(false);
        theme.setSize(object.optLong("size"));
        theme.setVersion(object.optString("version"));
        theme.setName(object.optString("name"));
        theme.setCategory(object.optString("category", null));
        theme.setMd5(object.optString("key"));
        date = new Date();
        date.setTime(object.optLong("update_ms", System.currentTimeMillis()));
        theme.setUpdateTime(date);
        theme.setUrl(UiUtils.prependBaseUrl(object.optString("url"), "http://"));
        theme.setThumbUrl(UiUtils.prependBaseUrl(object.optString("thumb_url"), "http://"));
        theme.setSharingImageUrl(UiUtils.prependBaseUrl(object.optString("sharing_image_url"), "http://"));
        // The text is split at the first # into a title and a body: "T#body" gives T and body, and
        // "T#" gives T and an empty body. Without a #, the theme name becomes the title and the
        // whole text becomes the body.
        String infoForSharing = object.optString("share_text");
        String []shareArray;
        if (infoForSharing.contains("#")) {
            shareArray = infoForSharing.split("#", 2);
        } else {
            shareArray = new String[] {theme.getName(), infoForSharing};
        }
        theme.setShareTitle(shareArray[0]);
        theme.setShareText(shareArray[1]);
        // This must come last, because the file name is derived from the md5, signature and
        // version set above.
        theme.updateFileName();
        return theme;
    }

    /**
     * Older catalog request that fetches a flat array in one page. It runs the same count-or-merge
     * logic as ThemeInfoRequest, with every entry treated as for sale.
     */
    public static class ThemeListRequest extends JsonArrayHandler {

        private List<CustomThemeEntity> themes;
        
        private boolean check = false;

        /**
         * Only the no-argument constructor is public, so outside callers always get check false.
         */
        private ThemeListRequest(boolean check) {
            this.check = check;
            this.method = HttpMethod.GET;
        }
        
        public ThemeListRequest() {
            this(false);
        }

        @Override
        protected boolean useQueryParams() {
            return false;
        }

        @Override
        protected String getRequestUrl() {
            return "http://theme-store.example/ime/get_themes_info";
        }

        /**
         * Requests a single page of up to 500 themes for this build's TYPE.
         */
        @Override
        protected void fillBody(Map<String, Object> body) {
            body.put("version", THEME_VERSION);
            body.put("type", TYPE);
            body.put("page", 1);
            body.put("page_number", 500);
            body.put("check", check ? 1 : 0);
        }

        @Override
        protected void handleJsonArray(JSONArray jArray) throws Exception {
            List<CustomThemeEntity> list = new ArrayList<CustomThemeEntity>();
            CustomThemeEntity theme = null;
            Set<String> signatures = new HashSet<String>();
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject object = jArray.optJSONObject(index);
                if (object != null) {
                    
                    theme = fromJSON(object, false);
                    list.add(theme);
                    signatures.add(theme.getSignature());
                }
            }
            
            // The same unread count as in ThemeInfoRequest: new themes plus themes whose md5
            // differs or is missing locally.
            if (check) {
                int size = 0;
                CustomThemeEntity localTheme = null;
                for (CustomThemeEntity onlineTheme : list) {
                    localTheme = ThemeManager.findBySignature(onlineTheme.getSignature());
                    if (localTheme != null) {
                        if (TextUtils.isEmpty(localTheme.getMd5()) ||
                                !TextUtils.equals(localTheme.getMd5(), onlineTheme.getMd5()))
                            size++;
                    } else {
                        size++;
                    }
                }
                AppSettings.setThemeUnreadCount(size);
            } else {
                CustomThemeEntity localTheme = null;
                for (CustomThemeEntity onlineTheme : list) {
                    localTheme = ThemeManager.findBySignature(onlineTheme.getSignature());
                    if (localTheme != null) {
                        onlineTheme.setId(localTheme.getId());
                        if (TextUtils.isEmpty(localTheme.getMd5()) ||
                                !TextUtils.equals(localTheme.getMd5(), onlineTheme.getMd5())) {
                            localTheme.deleteLocal(false, true);
                            if (!TextUtils.isEmpty(localTheme.getLocalThumb()))
                                try {
                                    new File(localTheme.getLocalThumb()).delete();
                                } catch (Exception e) {
                                }
                        }
                        onlineTheme.setDownloaded(localTheme.isDownloaded());
                    } else {
                        onlineTheme.setDownloaded(onlineTheme.isPackageExists());
                    }
                        
                    ThemeManager.storeTheme(onlineTheme);
                }
                // Unlike ThemeInfoRequest, the stale scan covers all online themes and relies only
                // on the signature set, since this format has no sale flag.
                if (list.size() < ThemeManager.countThemes()) { // 如果有主题被删除。
                    for (CustomThemeEntity oldTheme : ThemeManager.getOnlineThemes()) {
                        if (!signatures.contains(oldTheme.getSignature())) {
                            oldTheme.setDeletedFromServer(true);
                            if (!oldTheme.isPackageExists()) {
                                oldTheme.deleteFromDb();
                            }
                            ThemeManager.storeTheme(oldTheme);
                        }
                    }
                }
            }
            
            this.themes = list;
        }

        public List<CustomThemeEntity> getThemes() {
            return themes;
        }

    }

    public static final String THEME_PACKAGE_EXTENSION = ".octh";
    
    /**
     * loadThemes sorts scanned packages with COMPARATOR_DOWNLOAD.
     */
    public static final Comparator<CustomThemeEntity> COMPARATOR_ONLINE = new CategoryTimeComparator();
    public static final Comparator<CustomThemeEntity> COMPARATOR_DOWNLOAD = new ThemePriorityComparator();
    
    /**
     * Set by checkUpdate and tested there, so further checks are skipped while a request is
     * recorded.
     */
    static ApiRequest mThemeProtocol;

    /**
     * Download task that, once the file is in place, records the time, saves the row and pulls the
     * thumbnail out of the package.
     */
    private class ThemeDownloadTask extends DownloadTask {

        public ThemeDownloadTask(String url, String path, ProgressListener listener) {
            super(url, path, listener);
        }

        @Override
        protected void onPathReady(String path) {
            downloadTime = new Date(System.currentTimeMillis());
            ThemeManager.saveTheme(CustomThemeEntity.this);
            // Extracts thumb.png from the downloaded zip to the path getLocalThumb computes, which
            // is keyed by md5 or signature.
            ZipUtils.extractZipEntry(path, "thumb.png", getLocalThumb());
        }

    }

    /**
     * Unzips the package into the temporary folder, replaces both extracted theme folders with it,
     * then records the choice and rebuilds the keyboard theme.
     */
    private class ApplyThemeTask extends BroadcastTask {

        @Override
        public void execute() throws Exception {
            Exception error = null;
            // Built-in themes skip the unzip, and the steps below still clear the extracted
            // folders.
            if (!isBuiltInTheme()) {
                try {
                    StoragePaths.ensureDirExists(THEME_EXTRACT_TMP_PATH);
                    // A local package's fileName is already a full path, while a server package's
                    // fileName is relative to THEME_PACKAGE_PATH.
                    ZipUtils.unzipFile(isLocalPkg() ? new File(getFileName()) : 
                            new File(CustomThemeEntity.THEME_PACKAGE_PATH + getFileName()),
                            CustomThemeEntity.THEME_EXTRACT_TMP_PATH);
                } catch (Exception e) {
                    error = e;
                    com.lidroid.xutils.f.d.b("Failed to install theme!", error);
                }
            }

            // The failure is rethrown before anything is deleted, so the previously applied files
            // survive a bad package.
            if (error != null) {
                throw error;
            }

            // The old folders are deleted first because renameTo moves the temporary folder into
            // dstDir's place and is not meant to merge into an existing one.
            File dstDir = new File(THEME_EXTRACT_PATH);
            UiUtils.deleteRecursively(dstDir);
            UiUtils.deleteRecursively(new File(THEME_PATH));
            new File(THEME_EXTRACT_TMP_PATH).renameTo(dstDir);

            applyTime = new Date();
            // isCustom follows the package source, so a sideloaded theme is stored as custom once
            // applied.
            isCustom = isLocalPkg();
            ThemeManager.saveTheme(CustomThemeEntity.this);

            // The row is saved before the settings change, so its applyTime is already set when
            // the new signature is recorded.
            AppSettings.setKeyboardTheme(getSignature(), System.currentTimeMillis());
            GeekActivity.GeekModeConfig.resetGeekOptions(true);
            // The keyboard draws with the theme just chosen.
            KeyboardTheme.create(ChocolateIME.appContext, true);
        }

    }

    /**
     * Wraps the caller's callback and updates this theme's row before passing the result on.
     */
    private class DownloadCallback implements ResultCallback {

        private ResultCallback callback;

        public DownloadCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int result, AppException exception) {
            // Result 0 marks the theme downloaded only if the package file is actually present.
            if (result == 0) {
                setDownloaded(isPackageExists());
                ThemeManager.storeTheme(CustomThemeEntity.this);
            } else if (result == 404) {
                deleteFromDb();
            }
            // The caller is notified for every result, including ones other than 0 and 404.
            if (callback != null) {
                callback.onResult(result, exception);
            }
        }

    }

    /**
     * Scans the sideloaded-package folder for all packages and returns them sorted.
     */
    public static List<CustomThemeEntity> loadFromSdcard() {
        return loadThemes(THEME_CUSTOM_PKG_DIR, ThemeSource.CUSTOM, null);
    }

    /**
     * Runs the same scan with the signature passed to the file filter and discards the list,
     * keeping only the side effects: the extracted json and png files and the saved rows.
     */
    public static void extractCustomPkg(String signature) {
        loadThemes(THEME_CUSTOM_PKG_DIR, ThemeSource.CUSTOM, signature);
    }

    /**
     * A missing folder or no matching files gives an empty list. Each package gets fresh json and
     * png files beside it and one saved row, and an unreadable json skips that package.
     */
    private static List<CustomThemeEntity> loadThemes(String themePath, ThemeSource source, String signature) {
        List<CustomThemeEntity> themes = new ArrayList<CustomThemeEntity>();
        File customPkgDir = new File(themePath);
        if (customPkgDir.exists() && customPkgDir.isDirectory()) {
            String[] fileNames = customPkgDir.list(new ThemeFileFilter(signature));

            if (fileNames.length <= 0) {
                return themes;
            }

            CustomThemeEntity entity = null;
            for (String filename : fileNames) {
                String filepath = themePath + filename;
                // The base name is the part before the first dot; for example, abc.octh gives abc,
                // and a.b.octh gives a.
                String[] parts = filename.split(File.separator);
                String innerName = parts[parts.length - 1].split("\\.")[0];
                String partialpath = themePath + innerName;
                String jsonFile = partialpath + ".json";
                // Stale files are removed first, so a package without theme.json leaves no old
                // json to be read below.
                File file = new File(jsonFile);
                if (file.exists()) {
                    file.delete();
                }
                ZipUtils.extractZipEntry(filepath, THEME_INFO_FILE_NAME, jsonFile);
                String imageFile = partialpath + ".png";
                file = new File(imageFile);
                if (file.exists()) {
                    file.delete();
                }
                ZipUtils.extractZipEntry(filepath, THEME_THUMB_FILE_NAME, imageFile);
                FileInputStream fis = null;
                JSONObject jsonObject;
                try {
                    String path = partialpath + ".json";
                    fis = new FileInputStream(path);
                    byte[] data = new byte[(int) new File(path).length()];
                    // A short read or a JSON parse error skips the package, so it is neither
                    // listed nor saved.
                    if (fis.read(data) != data.length) {
                        continue;
                    }
                    jsonObject = new JSONObject(new String(data, "UTF-8"));
                } catch (Exception e) {
                    continue;
                } finally {
                    IoUtils.closeQuietly(fis);
                }
                entity = new CustomThemeEntity();
                entity.name = jsonObject.optString("name");
                entity.signature = jsonObject.optString("signature");
                entity.version = jsonObject.optString("version");
                Date date = new Date();
                date.setTime(jsonObject.optLong("crt_ms", System.currentTimeMillis()));
                entity.setCrtTime(date);
                entity.isCustom = true;
                // fileName holds the full path, and thumbUrl points at the extracted local png
                // rather than a web address.
                entity.fileName = filepath;
                entity.thumbUrl = imageFile;
                entity.isDownloaded = true;
                entity.from = source;
                entity.size = 1;

                themes.add(entity);

                // applyTime is set only when no row exists or the stored one was never applied,
                // and only for the currently active theme. An existing apply time is not
                // overwritten by the scan.
                CustomThemeEntity theme = ThemeManager.findBySignature(entity.signature);
                if (theme == null ||
                        (theme != null && isDateUnset(theme.applyTime))) {
                    if (TextUtils.equals(com.brinotro.chocolateime.theme2.ThemeManager.currentThemeName(), entity.signature)) {
                        entity.applyTime = date;
                    }
                }
                ThemeManager.saveTheme(entity);
            }

        }

        // The result is sorted with COMPARATOR_DOWNLOAD before it is returned.
        Collections.sort(themes, COMPARATOR_DOWNLOAD);

        return themes;
    }
    
}
