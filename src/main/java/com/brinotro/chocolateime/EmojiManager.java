package com.brinotro.chocolateime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.util2.ColorChangeListener;
import com.brinotro.chocolateime.util2.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The emoji of the emoji panel. Kind 0 is the recently used emoji (RecentSymbols' keys of type
 * emoji); kinds 1 to 8 are the categories of the catalogue that ships in the assets
 * (emoji/catalogue.txt: one line per category, the emoji separated by single spaces). An emoji is
 * kept without the variation selector U+FE0F, which toDisplayText puts back for display.
 * <p>
 * The emoji package ("emoji3.0" in public storage, picked by the user as a .em file) is a zip
 * archive of PNG images, one per emoji, named by the emoji's code points in lower-case hex joined
 * by "_" without FE0F, e.g. "1f604.png" or "1f1e8_1f1f3.png". Loading unpacks it into the app's
 * files. While a package is there the user may choose its images (the classic style) or the
 * system font (text) for the panel; without one the panel shows text.
 */
public class EmojiManager {

    /**
     * Set when the input history or the settings were reset, so the recent emoji are read again.
     */
    public static boolean dirty;
    public static boolean emojiPopupShown;

    /**
     * Title of each kind: recent, smileys, animals and nature, food, activities, travel, objects,
     * symbols, flags.
     */
    public static final String[] categoryTitles = { "最近", "表情", "动物", "食物", "运动", "交通", "物品", "符号", "旗帜" };

    /**
     * Emoji shown beside the style choice as the system style's sample.
     */
    public static final String[] emojiSamples = { "\uD83D\uDE04" };

    private static final String CATALOGUE_ASSET = "emoji/catalogue.txt";
    private static final String PACKAGE_DIR = "emoji3.0";
    private static final String SEPARATOR = RecentSymbols.SEPARATOR;
    private static final char VARIATION_SELECTOR = '\uFE0F';

    private static final int STATUS_LOADED = 0;
    /**
     * A load is already running; this request is dropped.
     */
    private static final int STATUS_BUSY = 1;
    private static final int STATUS_FAILED = 2;

    private static EmojiManager instance;

    /**
     * Image names ("1f604") of the unpacked package, or empty without one; null until the files
     * were first looked at.
     */
    private static volatile Set<String> packageImages;

    private volatile String[][] categories;
    /**
     * Catalogue emoji by their form without FE0F.
     */
    private volatile Set<String> catalogue = Collections.emptySet();
    private volatile String[] recents;
    private final Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private boolean loading;

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Reads the catalogue and the package, and forgets the recent emoji so they are read anew.
     */
    public void init() {
        loadCatalogue();
        packageImages = scanPackage();
        recents = null;
    }

    private void loadCatalogue() {
        List<String[]> lines = new ArrayList<String[]>();
        Set<String> all = new HashSet<String>();
        lines.add(new String[0]);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    ChocolateIME.appContext.getAssets().open(CATALOGUE_ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] emojis = line.trim().length() == 0 ? new String[0] : line.trim().split(" ");
                lines.add(emojis);
                Collections.addAll(all, emojis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        catalogue = all;
        categories = lines.toArray(new String[lines.size()][]);
    }

    private static File packageDir() {
        return new File(ChocolateIME.appContext.getFilesDir(), PACKAGE_DIR);
    }

    private static Set<String> scanPackage() {
        Set<String> names = new HashSet<String>();
        String[] files = packageDir().list();
        if (files != null) {
            for (String f : files) {
                if (f.endsWith(".png")) {
                    names.add(f.substring(0, f.length() - ".png".length()));
                }
            }
        }
        return names;
    }

    private static Set<String> getPackageImages() {
        if (packageImages == null) {
            packageImages = scanPackage();
        }
        return packageImages;
    }

    public static boolean isEmojiPackageAvailable() {
        return !getPackageImages().isEmpty();
    }

    /**
     * The style can be chosen only when there are images to choose.
     */
    public static boolean isDisplayStyleSupported() {
        return isEmojiPackageAvailable();
    }

    /**
     * True when the panel shows emoji as text: without a package, or when the system style is
     * chosen.
     */
    public static boolean supportsTextEmoji() {
        return !isEmojiPackageAvailable() || !GeekActivity.GeekModeConfig.getEmojiDisplayStyle();
    }

    /**
     * The emoji of a kind (0 recent, 1 to 8 the categories); only those that can be shown now.
     * An unknown kind gives none.
     */
    public String[] getEmojis(int kind) {
        if (kind == 0) {
            return getRecents();
        }
        if (categories == null) {
            loadCatalogue();
        }
        if (kind < 1 || kind >= categories.length) {
            return new String[0];
        }
        List<String> shown = new ArrayList<String>();
        for (String e : categories[kind]) {
            if (isAvailable(e)) {
                shown.add(e);
            }
        }
        return shown.toArray(new String[shown.size()]);
    }

    private String[] getRecents() {
        if (dirty) {
            dirty = false;
            recents = null;
        }
        String[] r = recents;
        if (r == null) {
            List<String> keys = RecentSymbols.getInstance().getKeysOfType(RecentSymbols.TYPE_EMOJI);
            r = keys.toArray(new String[keys.size()]);
            recents = r;
        }
        return r;
    }

    public boolean hasRecentEmojis() {
        return getRecents().length > 0;
    }

    /**
     * Called by RecentSymbols after each change to its emoji.
     */
    public void onRecentChanged() {
        recents = null;
    }

    public void clearHistory() {
        RecentSymbols.getInstance().removeAllOfType(RecentSymbols.TYPE_EMOJI);
        onRecentChanged();
    }

    /**
     * Drops the images held in memory; they are read again when next shown.
     */
    public void release() {
        synchronized (drawableCache) {
            drawableCache.clear();
        }
    }

    public void clearCache() {
        release();
        recents = null;
    }

    /**
     * Forgets the recent emoji and everything cached.
     */
    public void clear() {
        clearHistory();
        clearCache();
    }

    /**
     * The emoji in its stored form: FE0F removed, and a code point form such as "1f604",
     * "0x1F604" or "1f1e8_1f1f3" turned into the characters. Null when the text is no emoji.
     */
    public String normalizeEmoji(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String emoji = text;
        if (text.matches("(?i)((0x|u\\+)?[0-9a-f]{2,6})([_\\- ](0x|u\\+)?[0-9a-f]{2,6})*")) {
            StringBuilder sb = new StringBuilder();
            for (String part : text.split("[_\\- ]")) {
                int cp = Integer.parseInt(part.replaceFirst("(?i)^(0x|u\\+)", ""), 16);
                if (cp > Character.MAX_CODE_POINT) {
                    return null;
                }
                sb.appendCodePoint(cp);
            }
            emoji = sb.toString();
        }
        emoji = emoji.replace(String.valueOf(VARIATION_SELECTOR), "");
        return isEmoji(emoji) ? emoji : null;
    }

    public boolean isSupported(String text) {
        return normalizeEmoji(text) != null;
    }

    /**
     * Whether the emoji can be shown now: it is in the catalogue and, when the panel shows
     * images, the package has its image.
     */
    public boolean isAvailable(String text) {
        String emoji = normalizeEmoji(text);
        if (emoji == null) {
            return false;
        }
        if (categories == null) {
            loadCatalogue();
        }
        return catalogue.contains(emoji) && (supportsTextEmoji() || getPackageImages().contains(imageName(emoji)));
    }

    /**
     * True when the text is exactly one emoji: a pair of regional indicators (a flag), a keycap,
     * or pictographs joined by ZWJ, each optionally followed by a skin tone, FE0F or tags.
     */
    public boolean isEmoji(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int[] cps = codePoints(text);
        if (isRegionalIndicator(cps[0])) {
            return cps.length == 2 && isRegionalIndicator(cps[1]);
        }
        if (isKeycapBase(cps[0])) {
            int i = (cps.length > 1 && cps[1] == VARIATION_SELECTOR) ? 2 : 1;
            return cps.length == i + 1 && cps[i] == 0x20E3;
        }
        boolean expectBase = true;
        for (int cp : cps) {
            if (expectBase) {
                if (!isPictograph(cp)) {
                    return false;
                }
                expectBase = false;
            } else if (cp == 0x200D) {
                expectBase = true;
            } else if (!isModifier(cp)) {
                return false;
            }
        }
        return !expectBase;
    }

    private static int[] codePoints(String text) {
        int[] cps = new int[text.codePointCount(0, text.length())];
        for (int i = 0, offset = 0; i < cps.length; i++) {
            cps[i] = text.codePointAt(offset);
            offset += Character.charCount(cps[i]);
        }
        return cps;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isKeycapBase(int cp) {
        return (cp >= '0' && cp <= '9') || cp == '#' || cp == '*';
    }

    private static boolean isModifier(int cp) {
        return cp == VARIATION_SELECTOR || (cp >= 0x1F3FB && cp <= 0x1F3FF) || (cp >= 0xE0020 && cp <= 0xE007F);
    }

    private static boolean isPictograph(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF && !isRegionalIndicator(cp) && !isModifier(cp))
                || (cp >= 0x2190 && cp <= 0x21FF) || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x25A0 && cp <= 0x27BF) || (cp >= 0x2900 && cp <= 0x297F)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C
                || cp == 0x2049 || cp == 0x2122 || cp == 0x2139 || cp == 0x24C2 || cp == 0x3030
                || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    /**
     * The text to show: an emoji that starts with a character of the basic plane gets FE0F after
     * it (unless a skin tone follows it), so that fonts draw it as an emoji rather than as a plain
     * symbol.
     */
    public CharSequence toDisplayText(String text) {
        if (!isEmoji(text) || Character.isHighSurrogate(text.charAt(0))
                || (text.length() > 1 && (text.charAt(1) == VARIATION_SELECTOR
                        || (text.codePointAt(1) >= 0x1F3FB && text.codePointAt(1) <= 0x1F3FF)))) {
            return text;
        }
        return text.charAt(0) + String.valueOf(VARIATION_SELECTOR) + text.substring(1);
    }

    /**
     * The package's image of the emoji; an entry may be a recent key ("E%27" followed by the
     * emoji). Null when the package has no image for it.
     */
    public Drawable getEmojiDrawable(String entry) {
        if (entry == null) {
            return null;
        }
        String[] parts = entry.split(SEPARATOR);
        String emoji = normalizeEmoji(parts[parts.length - 1]);
        if (emoji == null || !getPackageImages().contains(imageName(emoji))) {
            return null;
        }
        synchronized (drawableCache) {
            Drawable d = drawableCache.get(emoji);
            if (d == null) {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(packageDir(), imageName(emoji) + ".png").getPath());
                if (bitmap == null) {
                    return null;
                }
                d = new BitmapDrawable(ChocolateIME.appContext.getResources(), bitmap);
                drawableCache.put(emoji, d);
            }
            return d;
        }
    }

    private static String imageName(String emoji) {
        StringBuilder sb = new StringBuilder();
        for (int cp : codePoints(emoji)) {
            if (cp != VARIATION_SELECTOR) {
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(Integer.toHexString(cp));
            }
        }
        return sb.toString();
    }

    /**
     * Loads the package at path on a worker thread, then tells the listener 0 (loaded), 1 (a load
     * was already running) or 2 (failed: no archive, or no image in it).
     */
    public void loadEmojiPackage(String path, ColorChangeListener listener) {
        synchronized (this) {
            if (loading) {
                if (listener != null) {
                    listener.onColorChanged(STATUS_BUSY);
                }
                return;
            }
            loading = true;
        }
        new AsyncCallbackThread(this, path, listener).start();
    }

    /**
     * Unpacks the archive beside the current package and swaps it in only when it holds images,
     * so a bad file leaves the current package as it was.
     */
    void loadAndNotify(String path, ColorChangeListener listener) {
        int status = STATUS_FAILED;
        try {
            File dir = packageDir();
            File tmp = new File(dir.getPath() + ".tmp");
            FileUtils.deleteRecursively(tmp);
            tmp.mkdirs();
            String[] files = FileUtils.unzipFile(path, tmp.getPath()) ? tmp.list() : null;
            boolean hasImages = false;
            if (files != null) {
                for (String f : files) {
                    hasImages |= f.endsWith(".png");
                }
            }
            if (hasImages) {
                FileUtils.deleteRecursively(dir);
                if (tmp.renameTo(dir)) {
                    status = STATUS_LOADED;
                }
            }
            FileUtils.deleteRecursively(tmp);
            packageImages = scanPackage();
            release();
            recents = null;
        } finally {
            synchronized (this) {
                loading = false;
            }
        }
        if (listener != null) {
            listener.onColorChanged(status);
        }
    }
}
