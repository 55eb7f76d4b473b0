/*
 * Keeps up to three recent search entries, newest first, in memory. They are persisted as one
 * string in AppSettings under VERSION_INFO_KEY, with each entry followed by LIST_SEPARATOR. The
 * constructor loads that string and addHistory rewrites it after every change. An entry may itself
 * hold fields separated by ITEM_SEPARATOR, and containsEntry checks only the first of them.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    public static final int MAX_HISTORY_SIZE = 3;
    public static final String ITEM_SEPARATOR = "%27%";
    public static final String LIST_SEPARATOR = "&27&";
    private List<String> history = new ArrayList<String>();
    private static SearchHistory instance;
    public static String VERSION_INFO_KEY = "version_info";// 搜索历史数据保存key
    /**
     * Held in memory only; it is never written to AppSettings.
     */
    private String versionInfo;

    public SearchHistory() {
        load();
    }

    private void load() {
        String key = AppSettings.getString(VERSION_INFO_KEY, null);
        if (key != null) {
            // String.split drops trailing empty strings, so the separator that addHistory writes
            // after the last entry adds no empty entry.
            String[] his = key.split(LIST_SEPARATOR);
            if (his != null) {
                for (int i = 0; i < his.length; i++) {
                    history.add(his[i]);
                }
            }
        }
    }

    public void reload() {
        history.clear();
        load();
    }

    public boolean containsEntry(String key) {
        boolean contains = false;
        for (int i = 0; i < history.size(); i++) {
            String[] his = history.get(i).split(ITEM_SEPARATOR);
            if (his != null && his.length > 0) {
                // This is a substring match: key "ab" matches a stored first field "cab".
                if (his[0].contains(key)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    public static SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    public List<String> getHistory() {
        return history;
    }

    /**
     * A keyword already in the list is added again at the front, not moved there.
     */
    public void addHistory(String keyWord) {
        if (keyWord == null) {
            return;
        }
        // At three entries the oldest, at index 2, is dropped before the new one goes in front.
        // Example: [c, b, a] plus d gives [d, c, b].
        if (history.size() >= MAX_HISTORY_SIZE) {
            history.remove(MAX_HISTORY_SIZE - 1);
        }
        history.add(0, keyWord);
        // The saved string has a separator after every entry, for example d, c and b each followed
        // by LIST_SEPARATOR.
        String key = "";
        for (int i = 0; i < history.size(); i++) {
            key = key + history.get(i) + LIST_SEPARATOR;
        }
        AppSettings.putString(VERSION_INFO_KEY, key);// 保存历史记录
    }

    public boolean hasHistory() {
        if (history.size() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized void setVersionInfo(String result) {
        versionInfo = result;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
}
