/*
 * Keeps a registry of typefaces: those found under the assets' font directory at load time, plus
 * ones added later from a file path or directly. fonts and fontNames are parallel lists, so
 * position i in each describes the same font, and fontMap maps a name to its typeface. load builds
 * a fresh instance, stores it as the static instance and fills it from assets. Callers then pick a
 * font by index through setCurrentIndex and getCurrentFont, or by name through getFontByName.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.brinotro.chocolateime.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontManager {
    private Context context;

    private ArrayList<Typeface> fonts;

    private ArrayList<String> fontNames;

    /**
     * Index into fonts used by getCurrentFont. It is not range-checked, so it must stay below
     * getFontCount.
     */
    private int currentIndex = 0;

    public static final String FONT_DIR = "font";

    public static final String CUSTOM_FONT_CH_KEY = "custom_theme_font_ch";

    public static final String CUSTOM_FONT_EN_KEY = "custom_theme_font_en";

    private static FontManager instance;
    
    /**
     * Name to typeface, including the null entries that putFontFromFile records for an empty path.
     */
    private Map<String,Typeface> fontMap = new HashMap<String,Typeface>(); 

    private FontManager(Context context) {
        this.context = context;
        this.fonts = new ArrayList<Typeface>();
        this.fontNames = new ArrayList<String>();
    }

    /**
     * Each call replaces the static instance with a new one, so fonts put into the previous
     * instance are not carried over.
     */
    public static FontManager load(Context context) {
        Logger.debug("Theme", "Load theme fonts!");
        instance = new FontManager(context);
        instance.loadAssetFonts();
        return instance;
    }

    public void loadAssetFonts() {
        AssetManager assetManager = context.getAssets();
        try {
            String[] fontFiles = assetManager.list(FONT_DIR);
            for (String fontFile : fontFiles) {
                try {
                    Typeface typeface = Typeface.createFromAsset(assetManager, FONT_DIR + File.separator
                        + fontFile);
                    fonts.add(typeface);
                    fontNames.add(fontFile);
                    fontMap.put(fontFile, typeface);
                }
                catch (RuntimeException e) {
                    Logger.debug("Theme", "File " + fontFile + " is not a valid font file.");
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null or blank key does nothing. A blank path maps the key to null in fontMap only and
     * leaves the lists untouched. A path to a missing file changes nothing, and a load failure is
     * caught below.
     */
    public void putFontFromFile(String key, String path) {
        try {
            if (key == null || key.trim().length() <= 0) {
                return;
            }

            if (path == null || path.trim().length() <= 0) {
                fontMap.put(key, null);
                return;
            }

            File file = new File(path);
            if (file.exists()) {
                Typeface typeface = Typeface.createFromFile(path);
                int size = fontMap.size();
                // A key already in the index lists keeps its slot, so existing indexes stay
                // valid. Otherwise the font is appended at the end.
                int index = fontNames.indexOf(key);
                if (index >= 0) {
                    fonts.set(index, typeface);
                }
                else {
                    this.fonts.add(typeface);
                    this.fontNames.add(key);
                }

                fontMap.put(key, typeface);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The typeface is stored exactly as given, in both the list slot and the map.
     */
    public void putFont(String key, Typeface typeface) {
        try {
            if (key == null || key.trim().length() <= 0) {
                return;
            }

            // Same slot rule as putFontFromFile: replace in place when the key already has a
            // slot, append otherwise.
            int index = fontNames.indexOf(key);
            if (index >= 0) {
                fonts.set(index, typeface);
            }
            else {
                this.fonts.add(typeface);
                this.fontNames.add(key);
            }

            fontMap.put(key, typeface);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getFontCount() {
        return fonts.size();
    }

    /**
     * Requires at least one font; on an empty list get(0) throws IndexOutOfBoundsException.
     */
    public Typeface getCurrentFont() {
        return fonts.get(currentIndex);
    }

    /**
     * The index must be in 0..getFontCount()-1, and getFontName with the same index names this
     * font.
     */
    public Typeface getFont(int index) {
        return fonts.get(index);
    }

    public Typeface getFontByName(String name) {
        return fontMap.get(name);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getFontName(int index) {
        return fontNames.get(index);
    }
}
