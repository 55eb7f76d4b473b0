/*
 * Parses INI-style text line by line into a map from section name to Properties, then serves typed
 * lookups from that map. Each constructor reads all lines once through parseLine. parseLine tracks
 * the most recently opened section in currentSection, so each key line attaches to whichever
 * header came last. The getters share getRawValue. They fall back to a caller default, or to null,
 * when the section or key is absent or the text will not parse, and they log parse failures.
 */
package com.brinotro.chocolateime.util2;

import android.graphics.Color;

import com.brinotro.chocolateime.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniReader {
    private static final Pattern SECTION_PATTERN = Pattern.compile("^\\[(.*)\\]$");
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("^(.*)=(.*)$");
    /**
     * Only used while loading. It stays null until the first section header, so key lines that
     * come before any header are dropped.
     */
    private transient Properties currentSection;
    protected HashMap<String, Properties> sections = new HashMap();

    public IniReader(BufferedReader reader) throws IOException {
        // A null reader gives an empty reader whose getters all return their defaults.
        if (reader != null) {
            loadFrom(reader);
        }
    }

    public IniReader(String path) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            loadFrom(reader);
        } finally {
            com.lidroid.xutils.f.c.a(reader);
        }
    }

    protected void loadFrom(BufferedReader reader) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                parseLine(line);
            } else {
                return;
            }
        }
    }

    protected void parseLine(String line) {
        String input = line.trim();
        // The key/value test runs before the header test, so any line containing '=' counts as an
        // entry, even one wrapped in brackets. Lines that match neither pattern, such as blank
        // lines, are ignored.
        if (KEY_VALUE_PATTERN.matcher(input).matches()) {
            if (this.currentSection != null) {
                // Splits at the first '=', so "a=b=c" stores key "a" with value "b=c". Spaces
                // around '=' stay part of the key and value, because only the whole line is
                // trimmed.
                int equalsIndex = input.indexOf('=');
                this.currentSection.setProperty(input.substring(0, equalsIndex), input.substring(equalsIndex + 1));
            }
        } else {
            Matcher sectionMatcher = SECTION_PATTERN.matcher(input);
            if (sectionMatcher.matches()) {
                String sectionName = sectionMatcher.group(1);
                // A repeated header reopens the existing section. Entries from both blocks merge,
                // and a later duplicate key replaces the earlier value.
                if (this.sections.containsKey(sectionName)) {
                    this.currentSection = (Properties) this.sections.get(sectionName);
                    return;
                }
                this.currentSection = new Properties();
                this.sections.put(sectionName, this.currentSection);
            }
        }
    }

    private String getRawValue(String sectionName, String key) {
        Properties section = (Properties) this.sections.get(sectionName);
        return section != null ? section.getProperty(key) : null;
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) {
        // -1 serves as the 'absent' marker. "0" gives false and any other integer, such as "1" or
        // "2", gives true. "-1", a missing key or non-numeric text returns defaultValue.
        int value = getInt(section, key, -1);
        return value != -1 ? value != 0 : defaultValue;
    }

    public int getInt(String section, String key, int defaultValue) {
        String rawVal = getRawValue(section, key);
        if (rawVal != null) {
            try {
                // defaultValue doubles as the result, so a failed parse falls through and returns
                // the caller's default.
                defaultValue = Integer.parseInt(rawVal);
            } catch (NumberFormatException e) {
                Logger.error("INI_READER", formatError(section, key, rawVal, "integer"));
            }
        }
        return defaultValue;
    }

    public int[] getIntArray(String section, String key) {
        int[] result = null;
        String rawVal = getRawValue(section, key);
        if (rawVal != null) {
            try {
                // Example: "3,10,42" becomes {3, 10, 42}. Elements are not trimmed, so "3, 10"
                // fails on " 10" and the whole call returns null. An empty value also fails,
                // because splitting it yields one empty element.
                String[] strArray = rawVal.split(",");
                int[] intArray = new int[strArray.length];
                int k = strArray.length;
                int m = 0;
                int n = 0;
                while (n < k) {
                    int i = m + 1;
                    intArray[m] = Integer.parseInt(strArray[n]);
                    n++;
                    m = i;
                }
                result = intArray;
            } catch (NumberFormatException e) {
                Logger.error("INI_READER", formatError(section, key, rawVal, "intarray"));
            }
        }
        return result;
    }

    public int getColor(String section, String key, int defaultValue) {
        int result = defaultValue;
        String rawVal = getRawValue(section, key);
        if (rawVal != null) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Anything it
                // rejects leaves the default in place.
                result = Color.parseColor(rawVal);
            } catch (IllegalArgumentException e) {
                Logger.error("INI_READER", formatError(section, key, rawVal, "color"));
            }
        }
        return result;
    }

    public String getString(String section, String key, String defaultValue) {
        String val = getRawValue(section, key);
        if (val == null) {
            return defaultValue;
        }
        return val;
    }

    private String formatError(String section, String key, String val, String type) {
        return String.format("Value error: Section - \"%1$s\", Key - \"%2$s\", Values - \"%3$s\", Expecting %4$s", new Object[]{section, key, val, type});
    }
}
