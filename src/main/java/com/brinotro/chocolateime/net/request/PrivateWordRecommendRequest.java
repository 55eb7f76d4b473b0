/*
 * Fetches recommended private words from a given URL and saves them as one comma-separated
 * preference. The first time a list is saved, it also raises new-item flags for the settings entry
 * and the private word entry. An empty reply removes the saved list and the first-recommendation
 * mark.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.util2.AppSettings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateWordRecommendRequest extends JsonObjectHandler {

    private String url;

    public PrivateWordRecommendRequest(String url) {
        this.url = url;
        method = RequestMethod.GET;
    }

    @Override
    protected void handleJsonObject(org.json.JSONObject json) throws Exception {
        // String literals with the same text are one interned object, so this lock is shared with
        // PrivateWordRequest and any other code locking on the same literal.
        synchronized ("private_word_lock") {
            if (json != null && json.length() > 0) {
                JSONArray ja = json.optJSONArray("words");
                // A non-empty reply without words returns early and keeps whatever list was saved
                // before.
                if (ja == null || ja.length() == 0) {
                    return;
                }
                String list = "";
                // Words ["a","b"] build "a,b," and the trailing comma is cut, storing "a,b".
                for (int i = 0, l = ja.length(); i < l; i++) {
                    list += ja.getString(i) + ",";
                }
                if (list.length() > 0) {
                    AppSettings.putString("private_word_list", list.substring(0, list.length() - 1));
                    //第一次推荐
                    if (!AppSettings.getBoolean("new_recommend_private_word", false)) {
                        AppSettings.putBoolean("new_recommend_private_word", true);
                        //设置按钮显示“new”红点
                        AppSettings.putBoolean("setting_entry_new_flag", true);
                        //私有词库提示新词
                        AppSettings.putBoolean("private_word_entry_new_flag", true);
                    }
                }
            } else {
                AppSettings.removePreference("private_word_list");
                AppSettings.removePreference("new_recommend_private_word");
            }
        }
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void fillBody(Map<String, Object> params) {
    }
}
