/*
 * Asks the update service by GET whether it has a newer word list for a category than the local
 * one, identified by its generation time. A non-empty JSON reply sets the remote time, download
 * URL and description, which are read afterwards through the getters.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.util.FileLogger;

import java.util.Map;

import org.json.JSONObject;

public class HotwordUpdateRequest extends JsonResponseHandler {

    private String url = null; // 词库下载地址
    private long localTime = -1; // 当前词库生成时间
    private long remoteTime = -1; // 远程最新库生成时间
    private String category = null; // 词库类型
    private String desc; // 词库描述

    public HotwordUpdateRequest(String category, long time) {
        this.category = category;
        this.localTime = time;
        method = HttpMethod.GET;
    }

    @Override
    protected void handleJsonObject(JSONObject json) throws Exception {

        if (json != null && json.length() > 0) {
            FileLogger.logVerbose("hotword update", String.valueOf(json.length()));
            try {
                remoteTime = json.optLong("time");
                url = "http://" + json.optString("url");
                desc = json.optString("desc");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected String getRequestUrl() {
        // Category and time are appended as they are, without URL encoding.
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
}
