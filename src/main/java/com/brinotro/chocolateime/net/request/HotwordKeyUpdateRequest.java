/*
 * Asks the update service by GET whether a newer word list exists for one category, sending the
 * category and the local list's time as the query. The JSON reply fills the remote time, download
 * URL, description, key and version, which callers read through the getters once the request has
 * run.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.util.FileLogger;

import java.util.Map;

import org.json.JSONObject;

public class HotwordKeyUpdateRequest extends JsonObjectHandler {

    private String url = null; // 词库下载地址
    private long localTime = -1; // 当前词库生成时间
    private long remoteTime = -1; // 远程最新库生成时间
    private String category = null; // 词库类型
    private String desc; // 词库描述
    private String key;
    private int version; // 词库版本

    /**
     * version starts at 1 and keeps that value only while no non-empty reply has been handled.
     */
    public HotwordKeyUpdateRequest(String category, long time) {
        this.category = category;
        this.localTime = time;
        method = RequestMethod.GET;
        version = 1;
    }

    @Override
    protected void handleJsonObject(org.json.JSONObject json) throws Exception {
        if (json != null && json.length() > 0) {
            FileLogger.logVerbose("hotword update", String.valueOf(json.length()));
            try {
                remoteTime = json.optLong("time");
                url = "http://" + json.optString("url");
                desc = json.optString("desc");
                key = json.optString("key");
                version = json.optInt("version");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected String getUrl() {
        // Values are joined without encoding: category "a" and time 5 give cat=a&time=5.
        String queryString = "cat=" + category + "&time=" + localTime;
        return "http://update.example/ime/check_update?" + queryString;
    }

    @Override
    protected void fillBody(Map<String, Object> params) {
        // nothing to do
    }

    public long getRemoteTime() {
        return this.remoteTime;
    }

    public String getDownloadUrl() {
        return this.url;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getKey() {
        return this.key;
    }

    public int getVersion() {
        return this.version;
    }
}
