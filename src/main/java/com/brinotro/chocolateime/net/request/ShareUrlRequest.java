/*
 * Sends the current user's uid to the share-url endpoint and keeps the returned url, which stays
 * the empty string when the reply has no "data" object.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import org.json.JSONObject;

public class ShareUrlRequest extends ShopRequest {

    private String url = "";

    @Override
    protected void addParams(Map<String, Object> map) {
        map.put("uid", user.getUid());
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        JSONObject obj = json.optJSONObject("data");
        if(obj != null){
            // A missing "url" field also yields the empty string.
            url = obj.optString("url", "");
        }
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/share_url";
    }

    public String getUrl(){
        return url;
    }
}
