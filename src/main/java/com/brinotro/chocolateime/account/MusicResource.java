/*
 * Represents one keyboard-music score, either bundled as an app asset under the keyboardMusic
 * directory (local) or downloaded as an .okm JSON file into a build-specific files directory, and
 * makes it the active key-press sound source. Instances come from three places: parseList builds
 * them from server JSON arrays, loadFromPath and listBuiltIn read score JSON directly, and
 * MetadataUpdater downloads a missing file and reads its score. The selection is remembered as the
 * resource's path in the AppSettings music signature, which isSelected and getCurrent compare
 * against or reload from. The two nested request classes fetch the catalogue and cache the raw
 * array beside the music files. On a live fetch they also replace downloaded files that a listed
 * item supersedes.
 */
package com.brinotro.chocolateime.account;

import android.text.TextUtils;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.net.request.ApiRequest;
import com.brinotro.chocolateime.net.request.DownloadTask;
import com.brinotro.chocolateime.net.request.JsonArrayHandler;
import com.brinotro.chocolateime.net.request.ProductRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicResource extends Resource {

    /**
     * Sent as "version" by MusicListNetRequest and returned from getVersion2 by MusicListRequest.
     */
    private static final int DEFAULT_TYPE = 0;

    // 获取乐谱时请求的环境类别
    private static String envType;
    /**
     * Chosen in the static block below so debug/alpha, dev and other builds keep their downloaded
     * files and list caches apart.
     */
    private static String dirName;
    static {
        // Runs once at class load; DBG and ALPHA share the same values, and every other build type
        // takes the default branch.
        switch (AppConfig.buildType) {
        case DBG:
        case ALPHA:
            envType = "android_debug";
            dirName = "keyboard_music_dbg";
            break;
        case DEV:
            envType = "android_dev";
            dirName = "keyboard_music_dev";
            break;
        default:
            envType = "android";
            dirName = "keyboard_music";
            break;
        }
    }

    /**
     * This prefix separates asset paths from file paths: loadFromPath reads paths that start with
     * it from assets, and the list requests drop a remembered selection with this prefix so a
     * built-in score is never matched against a downloaded file.
     */
    private static final String MUSIC_DIR_NAME = "keyboardMusic";
    private static final String MUSIC_RESOURCE_DIR = MUSIC_DIR_NAME + File.separator + "musicResource";
    /**
     * Every downloaded .okm file and both catalogue caches live here; resolvePath and the list
     * requests' directory scan both use it.
     */
    private static final String RESOURCE_DIR = ChocolateIME.appContext.getFilesDir() + dirName;
    private static final String OKM_EXTENSION = ".okm";
    private static final String ID_FORMAT = "ol.%s";

    /**
     * Worked example: signature "abc" and key "k1" format to "ol.abc.k1.okm".
     */
    private static final String FILE_NAME_FORMAT = ID_FORMAT + ".%s" + OKM_EXTENSION;
    /**
     * Asset-relative path that readAsset falls back to whenever an asset cannot be opened or read.
     */
    public static final String DEFAULT_MUSIC_PATH = MUSIC_RESOURCE_DIR + File.separator + "fur_elise" + OKM_EXTENSION;

    private String url;
    private String key;
    private long size;
    /**
     * Matched against the middle part of existing file names, so a file with the same signature
     * but a different key counts as an older copy of this item.
     */
    private String signature;
    /**
     * Doubles as the resource id: an asset-relative path for built-in scores, an absolute path for
     * downloads, or empty when resolvePath rejected the computed name.
     */
    private String filePath;
    /**
     * One entry per step, each a list of integers; null until a score has been parsed.
     */
    private List<List<Integer>> score;

    /**
     * Resolved once from app resources when the class loads.
     */
    private static final String TYPE_NAME = ChocolateIME.appContext.getString(R.string.sound_selection_type_name_music);

    public void setFilePath(String path) {
        filePath = path;
    }

    public List<List<Integer>> getScore() {
        return score;
    }

    /**
     * Because the id is the path, Resource.equals treats two music resources as equal only when
     * their paths match, and the stored music signature is this same path.
     */
    @Override
    public String getId() {
        return filePath;
    }

    @Override
    public void apply() {
        // Turns plain key sounds off and music mode on before recording this path, the settings
        // isSelected checks, together with sound being on.
        AppSettings.setKeyboardSoundEnabled(false);
        AppSettings.setMusicKeyboard(true);
        AppSettings.setMusicSignature(getId());
        // If the input service is running, its music player switches to this resource at once;
        // otherwise only the stored settings change.
        LatinIME latinIME = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
        if (latinIME != null) {
            latinIME.getKeyboardMusicPlayer().setSource(this);
        }
    }

    /**
     * Always true for music; Resource's default isAvailable would use it, but this class overrides
     * isAvailable.
     */
    @Override
    public boolean isForSale2() {
        return true;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public void deleteFile() {
        // Deletes only a downloaded file that exists and is not the current selection; assets
        // never pass because isAvailable is false for local resources. Failures are only printed.
        if (!isSelected() && isAvailable()) {
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void load(LoadCallback callback) {
        // When the file is missing, the download runs through ProtocolRunner and the adapter
        // reports back; when it is present the callback fires at once with status 0 and no
        // exception.
        if (!isAvailable()) {
            ProtocolRunner.start(new MetadataUpdater(), new ResourceCallbackAdapter(this, callback));
        } else {
            if (callback != null) {
                callback.onResult(0, null, this);
            }
        }
    }

    private void downloadIfMissing() throws Exception {
        // Synchronous counterpart of load: downloads on the calling thread and lets any exception
        // reach the caller.
        if (!isAvailable()) {
            MetadataUpdater metadataUpdater = new MetadataUpdater();
            metadataUpdater.execute();
        }
    }

    @Override
    public boolean isSelected() {
        // Needs sound on, plain key sound off, music mode on and the stored signature equal to
        // this path; filePath must be set, since equals is called on it.
        return !AppSettings.isKeyboardSoundEnabled() && AppSettings.isSoundOn() && AppSettings.isMusicKeyboard() && getId().equals(AppSettings.getMusicSignature());
    }

    public static MusicResource getCurrent() {
        // Rebuilds the selected resource from its stored path; returns null when that path cannot
        // be read or parsed.
        return loadFromPath(AppSettings.getMusicSignature());
    }

    private String resolvePath() {
        // A non-empty path is kept as is; a null or empty one is rebuilt from signature and key,
        // so those two must be set first.
        if (TextUtils.isEmpty(filePath)) {
            String fileName = String.format(FILE_NAME_FORMAT, signature, key);
            // The name is built from server fields, so it must resolve directly inside
            // RESOURCE_DIR; a signature containing "/../" puts the canonical parent elsewhere, the
            // path stays empty and isAvailable then reports false.
            if (isInResourceDir(fileName)) {
                filePath = RESOURCE_DIR + File.separator + fileName;
            } else {
                filePath = "";
            }
        }
        return filePath;
    }

    private static boolean isInResourceDir(String fileName) {
        try {
            // Canonical forms resolve "..", "." and symbolic links before comparing; the parent
            // must equal the base exactly, so a name inside a subdirectory also fails, and an
            // IOException counts as outside.
            File base = new File(RESOURCE_DIR).getCanonicalFile();
            File parent = new File(RESOURCE_DIR, fileName).getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // Local resources are never available here, so load and deleteFile act only on downloaded
        // files, and a download counts only once its file exists.
        return !isLocal() && !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * Non-object entries are skipped and only items marked for sale are kept, in array order; in
     * the plain form every item is marked for sale.
     */
    public static List<MusicResource> parseList(JSONArray jsonArray, boolean forDetail) {
        List<MusicResource> result = new ArrayList<>();
        Set<String> signatures = new HashSet<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                MusicResource cs = parseItem(item, forDetail);
                if (cs.isForSale()) {
                    result.add(cs);
                    signatures.add(cs.getId());
                }
            }
        }
        return result;
    }

    private static MusicResource parseItem(JSONObject item, boolean forDetail) {
        MusicResource result = new MusicResource();
        JSONObject ext;
        // Detail form reads product fields from the top level and music fields from the nested
        // "ext" object, where the signature is under "indicator"; "ext" must be present. The plain
        // form reads everything from the item itself.
        if (forDetail) {
            result.setProductId(item.optString("_id"));
            result.setPrice(item.optInt("price"));
            result.setDiscount(item.optInt("discount"));
            result.setImageUrl(item.optString("image_url"));
            result.setBought(item.optBoolean("buy"));
            result.setForSale(item.optBoolean("onsale"));
            ext = item.optJSONObject("ext");
            // A missing crt_ms becomes the current time, which makes the item sort as newest in
            // compareByTime.
            result.createTime = item.optLong("crt_ms", System.currentTimeMillis());
            result.signature = ext.optString("indicator");
        } else {
            ext = item;
            result.createTime = item.optLong("crt_ms", System.currentTimeMillis());
            result.signature = item.optString("signature");
            result.setForSale(true);
        }
        result.setName(ext.optString("name"));
        result.size = ext.optLong("size", 0);
        result.key = ext.optString("key", "");
        result.url = UiUtils.prependBaseUrl(ext.optString("url", ""), "http://");
        // Must run after signature and key are set, because the file name is built from them.
        result.resolvePath();

        // 解析乐谱
        if (result.isAvailable()) {
            // The score is read only for an already downloaded file; otherwise MetadataUpdater
            // fills it in after download. An unreadable file gives null text and so a null score.
            result.score = parseScore(readFile(result.filePath));
        }
        return result;
    }

    /**
     * Reads one score file's JSON into a resource: name, crt_ms (now when absent) and score. It is
     * marked local, which callers overwrite, and malformed JSON yields null.
     */
    private static MusicResource parseJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            MusicResource musicResult = new MusicResource();
            musicResult.setName(jsonObject.optString("name"));
            musicResult.createTime = jsonObject.optLong("crt_ms", System.currentTimeMillis());
            musicResult.setLocal(true);
            musicResult.score = parseScoreArray(jsonObject.optJSONArray("score"));
            return musicResult;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static MusicResource loadFromPath(String path) {
        boolean isLocal;
        try {
            String result;
            // Asset-prefixed paths are read from assets, all others from the file system; a null
            // path throws inside the try and ends in a null result.
            if (path.startsWith(MUSIC_DIR_NAME)) {
                result = readAsset(path);
                isLocal = true;
            } else {
                result = readFile(path);
                isLocal = false;
            }
            MusicResource music = parseJson(result);
            if (music != null) {
                // Set after parseJson because parseJson always marks the result local.
                music.setLocal(isLocal);
                music.setFilePath(path);
                return music;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<MusicResource> listBuiltIn() {
        String[] childs;
        try {
            // Returns null rather than an empty list when the asset listing fails; only .okm
            // entries that parse are returned, each with its asset-relative path as id.
            childs = ChocolateIME.appContext.getAssets().list(MUSIC_RESOURCE_DIR);
        } catch (IOException ex) {
            return null;
        }
        List<MusicResource> list = new ArrayList<MusicResource>();
        for (String child : childs) {
            if (!child.endsWith(OKM_EXTENSION))
                continue;
            // readAsset falls back to the default score on failure, so an unreadable entry shows
            // up with the default score's contents.
            MusicResource music = parseJson(readAsset(MUSIC_RESOURCE_DIR + File.separator + child));
            if (music != null) {
                music.setLocal(true);
                music.setFilePath(MUSIC_RESOURCE_DIR + File.separator + child);
                list.add(music);
            }
        }
        return list;
    }

    /**
     * Returns null for empty text, invalid JSON, or a missing or empty "score" array.
     */
    private static List<List<Integer>> parseScore(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                return scoreFromObject(obj);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private static List<List<Integer>> scoreFromObject(JSONObject insideJson) {
        if (insideJson == null)
            return null;
        JSONArray jsonArray = insideJson.optJSONArray("score");
        return parseScoreArray(jsonArray);
    }

    private static List<List<Integer>> parseScoreString(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                return parseScoreArray(jsonArray);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A nested array becomes one step with all its integers (non-numbers read as 0 by optInt), a
     * bare Integer becomes a one-element step, and anything else is skipped. Example:
     * [[1,2],3,"x"] gives [[1,2],[3]]. A missing or empty array gives null, not an empty list.
     */
    private static List<List<Integer>> parseScoreArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<List<Integer>> score = new ArrayList<List<Integer>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                List<Integer> indexList = new ArrayList<Integer>();
                Object object = jsonArray.opt(i);
                if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;
                    for (int j = 0; j < array.length(); j++) {
                        indexList.add(array.optInt(j));
                    }
                } else if (object instanceof Integer) {
                    indexList.add((Integer) object);
                } else {
                    continue;
                }
                score.add(indexList);
            }
            return score;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    private static String readFile(String path) {
        String result = null;
        try {
            result = UiUtils.readFileToString(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String readAsset(String filePath) {
        InputStream is = null;
        try {
            is = ChocolateIME.appContext.getResources().getAssets().open(filePath);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buff = new byte[size];
            is.read(buff);
            return EncodingUtils.getString(buff, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure retries with the default score asset; the stream is closed in finally on
            // both paths.
            return readAsset(DEFAULT_MUSIC_PATH);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    // File names look like "ol.<signature>.<key>.okm"; returns the signature part.
    private static String extractId(String fileName) {
        // Example: "ol.abc.k1.okm" splits into four parts and yields "abc"; names with fewer than
        // four dot-separated parts, such as the JSON cache files, yield "".
        String[] strs = fileName.split("\\.");
        if (strs.length >= 4) {
            return strs[1];
        } else {
            return "";
        }
    }

    /**
     * The constructor passes url and filePath as they are at creation, so resolvePath must already
     * have run; DownloadTask then calls onPathReady with the saved path.
     */
    private class MetadataUpdater extends DownloadTask {

        public MetadataUpdater() {
            super(MusicResource.this.url, MusicResource.this.filePath);
        }

        /**
         * Loads the downloaded score into the outer instance; if the file's name differs from the
         * catalogue name, the file is rewritten with the catalogue name so loadFromPath shows the
         * same name later.
         */
        @Override
        protected void onPathReady(String path) {
            String result = readFile(path);

            // An empty or unreadable file leaves score untouched, and invalid JSON returns before
            // anything changes.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
                MusicResource.this.score = scoreFromObject(jsonObject);

                String oldName = jsonObject.optString("name");
                // The file is rewritten only when the names differ; write failures are printed,
                // and the score already set in memory stays.
                if (!oldName.equals(MusicResource.this.getName())) {
                    try {
                        jsonObject.put("name", MusicResource.this.getName());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(path);
                        fos.write(jsonObject.toString().getBytes("UTF-8"));
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(fos);
                    }
                }
            }
        }

    }

    /**
     * Fetches the plain-form catalogue by GET, page 1 with up to 500 items, or in cache-only mode
     * parses the last saved response without network; needCheck is false for both public
     * constructors.
     */
    public static class MusicListNetRequest extends JsonArrayHandler {
        private static final String CACHE_PATH = MusicResource.RESOURCE_DIR + File.separator + "WebKbdMusicProtocol.json";
        private List<MusicResource> musicList;
        private boolean needCheck = false;
        private boolean cacheOnly = false;

        private MusicListNetRequest(boolean checkCheck, boolean fromCacheOnly) {
            needCheck = checkCheck;
            cacheOnly = fromCacheOnly;
            method = ApiRequest.HttpMethod.GET;
        }

        public MusicListNetRequest() {
            this(false, false);
        }

        public MusicListNetRequest(boolean fromCacheOnly) {
            this(false, fromCacheOnly);
        }

        @Override
        protected boolean useQueryParams() {
            return false;
        }

        @Override
        protected String getRequestUrl() {
            return "http://ime.service.example/ime/get_music_keyboards";
        }

        @Override
        protected void fillBody(Map<String, Object> params) {
            // Fixed request body: version, build environment, paging and the check flag as 1 or 0.
            params.put("version", DEFAULT_TYPE);
            params.put("type", envType);
            params.put("page", 1);
            params.put("page_number", 500);
            params.put("check", needCheck ? 1 : 0);
        }

        @Override
        public void execute() throws Exception {
            // In cache-only mode a missing or unreadable cache gives null, and handleJsonArray
            // then leaves musicList null.
            if (!cacheOnly) {
                super.execute();
            } else {
                JSONArray d = loadCache();
                handleJsonArray(d);
            }
        }

        @Override
        protected void handleJsonArray(JSONArray jsonArray) throws Exception {
            if (jsonArray != null) {
                // Every non-null array is saved, so a cache-only run writes the same content back.
                saveCache(jsonArray);
                List<MusicResource> returnList = MusicResource.parseList(jsonArray, false);

                // Only live fetches reconcile files on disk with the catalogue.
                if (!cacheOnly) {
                    String lastSelected = AppSettings.getMusicSignature();
                    // An asset selection is cleared so it can never match a downloaded file path.
                    if (lastSelected.startsWith(MusicResource.MUSIC_DIR_NAME)) {
                        lastSelected = null;
                    }

                    // Maps each file's extracted signature to its absolute path; a later file with
                    // the same signature overwrites an earlier entry.
                    File[] songFiles = new File(RESOURCE_DIR).listFiles();

                    Map<String, String> idMap = new HashMap<>();
                    for (File file : songFiles) {
                        idMap.put(extractId(file.getName()), file.getAbsolutePath());
                    }
                    for (MusicResource cs : returnList) {
                        String path = idMap.get(cs.signature);
                        // An existing file with the item's signature but a different path is
                        // superseded: "ol.abc.k1.okm" on disk versus a listed item with key "k2",
                        // which resolves to "ol.abc.k2.okm". The new file is fetched if absent,
                        // the selection moves to it if the old file was selected, and the old file
                        // is deleted.
                        if (path != null && !TextUtils.equals(path, cs.filePath)) {
                            try {
                                // The download runs synchronously, so an exception skips both the
                                // selection move and the deletion for this item.
                                cs.downloadIfMissing();
                                if (TextUtils.equals(path, lastSelected)) {
                                    AppSettings.setMusicSignature(cs.getId());
                                    // Applied only while music mode is on; otherwise only the
                                    // stored id changes.
                                    if (AppSettings.isMusicKeyboard()) {
                                        cs.apply();
                                    }
                                }
                                new File(path).delete();
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                                Logger.debug("Download failed.");
                            }
                        }
                    }
                }

                // Stays null until a non-null array has been handled.
                musicList = returnList;
            }
        }

        public List<MusicResource> getMusicList() {
            return musicList;
        }

        /**
         * Creates the parent directory if needed; write failures are printed and ignored.
         */
        private void saveCache(JSONArray data) {
            if (data != null) {
                FileWriter fw = null;
                try {
                    File file = new File(CACHE_PATH);

                    File pf = file.getParentFile();
                    if (!pf.exists() || !pf.isDirectory()) {
                        pf.mkdirs();
                    }
                    fw = new FileWriter(file);
                    fw.write(data.toString());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fw);
                }
            }
        }

        private static JSONArray loadCache() {
            File file = new File(CACHE_PATH);
            if (file.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                    // Reads the whole file into a buffer sized from its length; any failure,
                    // including bad JSON, returns null.
                    char[] cbuf = new char[(int) file.length()];
                    fr.read(cbuf);
                    String content = String.valueOf(cbuf);
                    return new JSONArray(content);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fr);
                }
            }
            return null;
        }
    }

    /**
     * Same caching and file reconciliation as MusicListNetRequest, but through ProductRequest for
     * type "music_keyboard", reading the detail form from the response's "data" array.
     */
    public static class MusicListRequest extends ProductRequest {
        private List<MusicResource> musicList;
        private static final String PROTOCOL_CACHE_PATH = MusicResource.RESOURCE_DIR + File.separator + "WebKbdMusicProtocol2.json";

        private boolean useCache = false;
        private boolean cacheOnly = false;

        private MusicListRequest(long start, boolean fetchDetail, boolean fetchRemaining, boolean useCacheOnly) {
            super(start, fetchDetail, 50, !fetchRemaining);
            useCache = fetchRemaining;
            cacheOnly = useCacheOnly;
        }

        public MusicListRequest(boolean useCacheOnly) {
            this(-1, false, false, useCacheOnly);
        }

        @Override
        protected String getType() {
            return "music_keyboard";
        }

        @Override
        protected int getVersion2() {
            return DEFAULT_TYPE;
        }

        @Override
        protected void handleData(JSONObject jsonObject) throws Exception {
            if (jsonObject != null) {
                // A response without a "data" array changes nothing, and musicList stays null.
                applyList(jsonObject.optJSONArray("data"));
            }
        }

        private void applyList(JSONArray jsonArray) {
            if (jsonArray == null) {
                return;
            }
            saveCache(jsonArray);
            // Detail-form parsing, so every item needs an "ext" object.
            List<MusicResource> returnList = MusicResource.parseList(jsonArray, true);

            // Same reconciliation as MusicListNetRequest.handleJsonArray: live fetches only, asset
            // selections ignored, and old files deleted only after a successful download.
            if (!cacheOnly) {
                String lastSelected = AppSettings.getMusicSignature();
                if (lastSelected.startsWith(MusicResource.MUSIC_DIR_NAME)) {
                    lastSelected = null;
                }

                File[] songFiles = new File(RESOURCE_DIR).listFiles();

                Map<String, String> idMap = new HashMap<>();
                for (File file : songFiles) {
                    idMap.put(extractId(file.getName()), file.getAbsolutePath());
                }
                for (MusicResource cs : returnList) {
                    String path = idMap.get(cs.signature);
                    if (path != null && !TextUtils.equals(path, cs.filePath)) {
                        try {
                            cs.downloadIfMissing();
                            if (TextUtils.equals(path, lastSelected)) {
                                AppSettings.setMusicSignature(cs.getId());
                                if (AppSettings.isMusicKeyboard()) {
                                    cs.apply();
                                }
                            }
                            new File(path).delete();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            Logger.debug("Download failed.");
                        }
                    }
                }
            }

            musicList = returnList;
        }

        @Override
        public void execute() throws Exception {
            // In cache-only mode a missing cache gives null, and applyList returns without setting
            // musicList.
            if (!cacheOnly) {
                super.execute();
            } else {
                JSONArray d = loadCache();
                applyList(d);
            }
        }

        public List<MusicResource> getMusicList() {
            return musicList;
        }

        /**
         * Uses its own cache file so the detail-form catalogue does not overwrite the plain-form
         * one.
         */
        private void saveCache(JSONArray data) {
            if (data != null) {
                FileWriter fw = null;
                try {
                    File file = new File(PROTOCOL_CACHE_PATH);

                    File pf = file.getParentFile();
                    if (!pf.exists() || !pf.isDirectory()) {
                        pf.mkdirs();
                    }
                    fw = new FileWriter(file);
                    fw.write(data.toString());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fw);
                }
            }
        }

        private static JSONArray loadCache() {
            File file = new File(PROTOCOL_CACHE_PATH);
            if (file.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                    char[] cbuf = new char[(int) file.length()];
                    fr.read(cbuf);
                    String content = String.valueOf(cbuf);
                    return new JSONArray(content);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fr);
                }
            }
            return null;
        }
    }
}
