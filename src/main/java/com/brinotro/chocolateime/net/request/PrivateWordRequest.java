/*
 * Downloads a private word list from a given URL by GET and stores it in AppSettings as one
 * comma-separated string, or removes the stored list when the reply is empty.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.util2.AppSettings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateWordRequest extends JsonResponseHandler {

    private String url;
    
    public PrivateWordRequest(String url) {
        this.url = url;
        method = HttpMethod.GET;
    }

    @Override
    protected void handleJsonObject(JSONObject json) throws Exception {
        // Locks the interned literal, the same object PrivateWordRecommendRequest locks, so the
        // two handlers never write the list at the same time.
        synchronized ("private_word_lock") {
            if (json != null && json.length() > 0) {
                JSONArray ja = json.optJSONArray("words");
                // A reply without words leaves the stored list as it was.
                if (ja == null || ja.length() == 0) {
                    return;
                }
                String list = "";
                // Words ["a","b"] yield "a,b," and the substring drops the last comma.
                for (int i = 0, l = ja.length(); i < l; i++) {
                    list += ja.getString(i) + ",";
                }
                if (list.length() > 0) {
                    AppSettings.putString("private_word_list", list.substring(0, list.length() - 1));
                }
            } else {
                AppSettings.removePreference("private_word_list");
            }
        }
    }

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected void fillBody(Map<String, Object> params) {

    }
}
