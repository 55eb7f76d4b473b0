/*
 * Lists lottery prizes through the shared product request machinery, with type "luck_draw", a page
 * size of 5 and no version. The URL is overridden to the luck-draw endpoint. Parsing also records
 * how far the server clock is from the device clock.
 */
package com.brinotro.chocolateime.net.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.util2.AppSettings;

public class LuckDrawRequest extends ProductRequest {

    private ArrayList<Lottery> prizes = new ArrayList<Lottery>();

    protected LuckDrawRequest(long stamp, boolean after, boolean tagBuy) {
        super(stamp, after, DEFAULT_COUNT2, tagBuy);
    }

    private static final int DEFAULT_COUNT2 = 5;

    public LuckDrawRequest(){
        super(-1, false, DEFAULT_COUNT2, false);
    }

    @Override
    protected String getType() {
        return TYPE_LUCK_DRAW;
    }

    @Override
    protected int getVersion2() {
        // A negative value makes `ProductRequest.addParams` leave out the "version" key.
        return -1;
    }

    @Override
    protected String getPlatform() {
        // Sends `appMode` in place of the platform string derived from the build type.
        return appMode;
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        if(json != null){
            JSONArray data = json.optJSONArray("data");
            long currentTime = json.optLong("current_time");
            // The offset is server time minus device time in milliseconds, so a server 1000 ms
            // ahead stores 1000 under "lottery_time_diff".
            long diff = currentTime - System.currentTimeMillis();
            AppSettings.putLong("lottery_time_diff", diff);
            // A null response leaves `prizes` as the empty list created at construction.
            prizes = Lottery.fromJsonArray(data);
        }
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/luck_draw";
    }

    public ArrayList<Lottery> getPrizes(){
        return prizes;
    }
}
