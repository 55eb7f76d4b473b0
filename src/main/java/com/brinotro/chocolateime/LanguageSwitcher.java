/*
 * Holds the ordered input locales parsed from the comma-separated selected_languages preference,
 * plus a cursor into them. loadPreferences must run before the code-based getters, because it
 * fills languageCodes and locales together, index for index, and restores the cursor from
 * input_language. When no language applies, the getters fall back to the default locale. The
 * cursor moves with wrap-around, and saveInputLanguage writes the current code back so a later
 * load can restore it.
 */
package com.brinotro.chocolateime;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Keeps track of list of selected languages and 
 * which language is currently selected.
 */
public class LanguageSwitcher implements LocaleInfo {
    /**
     * locales[i] is always built from languageCodes[i], so both arrays have the same length after
     * rebuildLocales.
     */
    private Locale[] locales;
    private String[] languageCodes;
    
    private Locale defaultLocale;
    private String defaultLanguageName;
    
    private LatinIME ime;
    /**
     * Index into locales and languageCodes, wrapped back into range by nextLanguage,
     * previousLanguage and setCurrentIndex.
     */
    private int currentIndex = 0;
    /**
     * Last list string that was parsed; an unchanged preference makes loadPreferences return false
     * without moving the cursor.
     */
    private String selectedLanguages;
    private Locale overrideLocale;
    
    public LanguageSwitcher(LatinIME ime) {
        this.ime = ime;
        locales = new Locale[0];
    }
    
    public Locale[] getLocales() {
        return locales;
    }
    
    public int getLocaleCount() {
        return locales.length;
    }

    /**
     * Loads the currently selected input languages from 
     * shared preferences. Input languages are stored as a 
     * comma-separated list of 2-5 character locale codes.
     * @return true if the selected input languages changed
     */
    public boolean loadPreferences(SharedPreferences sp) {
        boolean changes = false;
        String languageList = sp.getString("selected_languages", "");
        String currentLanguage = sp.getString("input_language", "");

        // An empty or missing list falls back to the built defaults; the else branch below runs
        // only if those are null too.
        if (languageList == null || languageList.length() < 1) {
            languageList = buildDefaultLanguages();
        }
        // Rebuild locales and languageCodes if there is a change in
        // the selected languages.
        if (languageList != null && languageList.length() >= 1) {
            if (!languageList.equals(selectedLanguages)) {
                // The trailing comma left by buildDefaultLanguages adds no empty entry, because
                // split drops trailing empty strings: "en,zh_CN," becomes [en, zh_CN].
                languageCodes = languageList.split(",");
                
                selectedLanguages = languageList;
                rebuildLocales();
                // Reset the index so that we start from the beginning.
                currentIndex = 0;                                   
                // Restore the current index
                if (currentLanguage == null || currentLanguage.length() < 1) {
                    currentLanguage = findInputLanguage();
                }
                if (currentLanguage != null) {
                    currentIndex = 0;
                    for (int i = 0; i < locales.length; i++) {
                        if (languageCodes[i].equals(currentLanguage)) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
                
                changes = true;
            }
        } else {     // No preference ==> ""
            // Set the default locale
            setDefaultLocale();
            // A change is reported only when there were locales to drop.
            if (locales.length != 0) {
                locales = new Locale[0];
                changes = true;
            }
        }
        return changes;
    }

    /**
     * Builds the default comma-separated language list from the supported candidates.
     * @return the language list, or null if no candidate is supported
     */
    private String buildDefaultLanguages() {
        final String paramLang1 = "zh_CN";
        final String paramLang2 = "en";

        String[] candidateLangs = { paramLang1, paramLang2 };
        CsLangMapper.normalizeCodes(candidateLangs);
        Arrays.sort(candidateLangs);

        int localeCnt = candidateLangs.length;
        Locale[] defaultLocales = new Locale[localeCnt];
        int candidatesCnt = 0;
        // Codes must be 2 characters (zh) or 5 (zh_CN); the country is read from positions 3 to 5,
        // past the separator.
        for (int i = 0; i < candidateLangs.length; i++) {
            String candidateLangCode = candidateLangs[i];
            int len = candidateLangCode.length();
            if (len != 5 && len != 2) {// skip
                continue;
            }
            String language = candidateLangCode.substring(0, 2);
            Locale locale = len == 5
                    // e.g.: Locale("zh", "CN")
                    ? new Locale(language, candidateLangCode.substring(3, 5))
                    // e.g.: Locale("zh")
                    : new Locale(language);
            // 判断是否支持此语言
            if (!CsLangMapper.isSupportedLanguage(language)) {// skip
                continue;
            }

            // 第一个直接填充
            if (candidatesCnt == 0) {
                defaultLocales[candidatesCnt++] = locale;
            }
            else if (candidateLangCode.equals("zh_CN") || candidateLangCode.equals("zh_TW")){
                defaultLocales[candidatesCnt++] = locale;
            }
            // 当languageCode出现重复或“zz_ZZ”时，不再向结果添加locale，skip
            else if (defaultLocales[candidatesCnt - 1].getLanguage().equals(language)
                    || candidateLangCode.equals("zz_ZZ")) {// skip
                continue;
            }
            // 正常添加
            else {
                defaultLocales[candidatesCnt++] = locale;
            }
        }

        // 整理格式整个待添加的字符串
        String result = null;
        // 填充各种语言拼接的字符串
        if (candidatesCnt > 0) {
            result = "";
            for (int i = 0; i < candidatesCnt; i++) {
                result += localeToString(defaultLocales[i]) + ",";
            }
        }

        return result;
    }
    
    /**
     * Formats a locale as language or language_country: Locale.CHINA gives "zh_CN", and a locale
     * with no country gives just its language.
     */
    private String localeToString(final Locale locale) {
        final String country = locale.getCountry();
        return locale.getLanguage()
                + ((TextUtils.isEmpty(country)) ? "" : "_" + country);
    }
    
    /**
     * Called only when no language list applies; it sets the name and locale that the getters
     * return while locales is empty.
     */
    private void setDefaultLocale() {
        defaultLocale = Locale.CHINA;
        defaultLanguageName = localeToString(defaultLocale);
    }

    /**
     * Returns the first list entry equal to Locale.CHINA in that entry's own form: a 2-letter
     * entry matches "zh" and a 5-letter one matches "zh_CN". Returns null if neither is present.
     */
    private String findInputLanguage() {
        final Locale currentLocale = Locale.CHINA;
        for (final String localeCode : languageCodes) {
            boolean found = false;
            String foundLocale = null;
            if (localeCode.length() == 2) {
                foundLocale = currentLocale.getLanguage();
                found = localeCode.equals(foundLocale);
            } else if (localeCode.length() == 5) {
                foundLocale = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
                found = localeCode.equals(foundLocale);
            }
            if (found) {
                return foundLocale;
            }
        }
        
        return null;
    }
    
    /**
     * Splits each code into a language and an optional country: "zh_CN" gives Locale("zh","CN")
     * and "en" gives Locale("en","").
     */
    private void rebuildLocales() {
        // Rebuild locales
        locales = new Locale[languageCodes.length];
        for (int i = 0; i < locales.length; i++) {
            String lang = languageCodes[i];
            Locale locale = new Locale(
                    lang.substring(0, 2), 
                    lang.length() > 4? lang.substring(3, 5) : "");
            locales[i] = locale;
        }
    }
    
    public String getCurrentLanguageName() {
        return getLocaleCount() == 0 ? defaultLanguageName : languageCodes[currentIndex];
    }
    
    public String getLanguageId() {
        return getCurrentLanguageName();
    }

    public String[] getLanguageCodes() {
        return languageCodes;
    }
    
    public Locale getInputLocale() {
        return getLocaleCount() == 0 ? defaultLocale : locales[currentIndex];
    }
    
    public Locale getNextInputLocale() {
        // Wraps forward: with 3 locales and the cursor at 2, (2 + 1) % 3 gives 0.
        return getLocaleCount() == 0 ? defaultLocale : locales[(currentIndex + 1) % locales.length];
    }
    
    public void setOverrideLocale(Locale locale) {
        overrideLocale = locale;
    }
    
    public Locale getOverrideLocale() {
        return overrideLocale;
    }
    
    public Locale getPrevInputLocale() {
        // The length is added before the modulo so cursor 0 wraps to the last entry: with 3
        // locales, (0 - 1 + 3) % 3 = 2.
        return getLocaleCount() == 0 ? defaultLocale : locales[(currentIndex - 1 + locales.length) % locales.length];
    }
    
    public void onConfigChanged() {

    }

    public void nextLanguage() {
        currentIndex++;
        if (currentIndex >= locales.length) currentIndex = 0;
    }
    
    public void previousLanguage() {
        currentIndex--;
        if (currentIndex < 0) currentIndex = locales.length - 1;
    }
    
    /**
     * Out-of-range indices wrap to the other end rather than clamping. With 3 locales, 3 or 5
     * becomes 0 and -1 becomes 2.
     */
    public void setCurrentIndex(int index) {
        if (index >= locales.length) index = 0;
        else if (index < 0) index = locales.length - 1;
        currentIndex = index;
    }

    /**
     * Stores the current code under input_language with a synchronous commit; loadPreferences
     * reads this key to restore the cursor.
     */
    public void saveInputLanguage() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ime).edit();
        editor.putString("input_language", getCurrentLanguageName());
        editor.commit();
    }

    /**
     * Upper-cases only the first character, so "en" gives "En"; an empty string is returned
     * unchanged.
     */
    static String capitalize(String s) {
        if (s.length() == 0) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Compares lang case-insensitively with each code, cut to the shorter of the two lengths. So
     * "ZH" finds "zh_CN", but "zh_TW" does not match a plain "zh" entry. Returns -1 when nothing
     * matches or lang is null.
     */
    public int findLanguageIndex(String lang) {
        int index = -1;
        if (languageCodes.length > 0 && lang != null) {
            for (int i = 0; i < languageCodes.length; i++) {
                int len = Math.min(languageCodes[i].length(), lang.length());
                if (lang.equalsIgnoreCase(languageCodes[i].substring(0, len))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
