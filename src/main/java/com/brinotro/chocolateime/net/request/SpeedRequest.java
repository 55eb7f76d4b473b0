/*
 * Either uploads a speed record string or asks for the user's percentile. The type picks both the
 * endpoint and whether "data" is sent. The reply's "percent" string is kept for `getPercent`.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import org.json.JSONObject;

public class SpeedRequest extends ShopRequest {

    private static final int TYPE_ADD_SPEED = 0;

    private static final int TYPE_QUERY_PERCENT = 1;

    private String data = "";

    private int type = 0;

    private String percent = "0.0%";

    /**
     * Public, so any int can be passed, and every value other than 0 behaves as a percent query.
     */
    public SpeedRequest(int type, String data){
        this.data = data;
        this.type = type;
    }

    public static SpeedRequest createAddSpeed(String times){
        return new SpeedRequest(TYPE_ADD_SPEED, times);
    }

    public static SpeedRequest createQueryPercent(){
        return new SpeedRequest(TYPE_QUERY_PERCENT, "");
    }

    @Override
    protected void addParams(Map<String, Object> map) {
        // A percent query sends no parameters.
        if(type == TYPE_ADD_SPEED){
            map.put("data", data);
        }
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        if(json != null){
            // Read from the top level of the reply, not from "data". A missing key gives "", which
            // replaces the "0.0%" default.
            percent = json.optString("percent");
        }
    }

    @Override
    protected String getRequestUrl() {
        if(type == TYPE_ADD_SPEED){
            return baseUrl + "/a/add_today_speed";
        }else{
            return baseUrl + "/a/query_user_percent";
        }
    }

    public String getPercent(){
        return percent;
    }

}
