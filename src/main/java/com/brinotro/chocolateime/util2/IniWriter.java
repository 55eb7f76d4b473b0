/*
 * Collects values per section in memory as strings and writes them out as INI text in the format
 * IniReader parses. Every put method funnels into putValue, which creates sections on demand and
 * returns this so calls can be chained. Booleans are stored as 1 or 0, which IniReader.getBoolean
 * reads back as true or false. save replaces the file's contents with a header line per section, a
 * key=value line per entry and a blank line after each section.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.util.IoUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class IniWriter {
    /**
     * HashMap iteration order, not insertion order, decides the order of sections and keys in the
     * saved file.
     */
    protected HashMap<String, HashMap<String, String>> sections = new HashMap();

    public IniWriter putBoolean(String sectionName, String key, boolean value) {
        return putInt(sectionName, key, value ? 1 : 0);
    }

    public IniWriter putInt(String sectionName, String key, int value) {
        return putValue(sectionName, key, String.valueOf(value));
    }

    public IniWriter putArgb(String sectionName, String key, int a, int r, int g, int b) {
        return putValue(sectionName, key, ColorUtils.formatArgb(a, r, g, b));
    }

    public IniWriter putColor(String sectionName, String key, int color) {
        return putValue(sectionName, key, ColorUtils.toHexString(color));
    }

    private IniWriter putValue(String sectionName, String key, String value) {
        HashMap section;
        if (this.sections.containsKey(sectionName)) {
            section = (HashMap) this.sections.get(sectionName);
        } else {
            section = new HashMap();
            this.sections.put(sectionName, section);
        }
        // A second put for the same key replaces the earlier value.
        section.put(key, value);
        return this;
    }

    private String wrapSection(String sectionName) {
        return '[' + sectionName + ']';
    }

    /**
     * IniReader splits at the first '='. A value containing '=' reads back intact, but a key
     * containing one does not.
     */
    private String formatEntry(String key, String value) {
        return key + '=' + value;
    }

    public void save(String path) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path);
            for (String sectionName : this.sections.keySet()) {
                writer.write(wrapSection(sectionName) + "\n");
                HashMap<String, String> valueMap = (HashMap) this.sections.get(sectionName);
                for (String key : valueMap.keySet()) {
                    writer.write(formatEntry(key, (String) valueMap.get(key)) + "\n");
                }
                writer.write("\n");
            }
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
