/*
 * Fetches the user's draw records from the shop API in one of two modes fixed at creation. The
 * checked mode asks only for ids, numbers and phone, and records in AppSettings whether any number
 * is lucky and not yet accepted. The unchecked mode keeps the filtered record list for
 * getLotteryItems. Both modes store the gap between the server clock and the device clock.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryRecordRequest extends ShopRequest {
    
    private List<Lottery> drawRecords = new ArrayList<Lottery>();
    private boolean checkResult = false;
    private boolean ready = false;
    
    /**
     * Private so that the mode is chosen only through the two factories.
     */
    private LotteryRecordRequest(boolean checkResult) {
        this.checkResult = checkResult;
    }
    
    public static LotteryRecordRequest createUnchecked() {
        return new LotteryRecordRequest(false);
    }
    
    public static LotteryRecordRequest createChecked() {
        return new LotteryRecordRequest(true);
    }
    
    @Override
    protected void addParams(Map<String, Object> params) {
        // The field list limits the reply to the parts the lucky scan reads.
        if (checkResult) {
            params.put("fields", "_id,nums,phone");
        }
        params.put("platform", appMode);
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        if (json != null) {
            JSONArray jsonArr = json.optJSONArray("data");
            // The scan stops at the first number with lucky true and accept false; a missing flag
            // counts as false, so lucky is written as false when no such number exists.
            if (checkResult) {
                boolean lucky = false;
                int arrLen = jsonArr.length();
                for (int i = 0; i < arrLen; ++i) {
                    JSONObject item = jsonArr.optJSONObject(i);
                    JSONArray items = item.optJSONArray("nums");
                    int itemLen = items.length();
                    for (int j = 0; j < itemLen; ++j) {
                        JSONObject jobj = items.optJSONObject(j);
                        if (jobj.optBoolean("lucky", false) && !jobj.optBoolean("accept", false)) {
                            lucky = true;
                            break;
                        }
                    }
                    if (lucky) {
                        break;
                    }
                }
                AppSettings.setLucky(lucky);
            } else {
                // Clearing empties the list handed out by an earlier getLotteryItems call before a
                // new list replaces it.
                drawRecords.clear();
                drawRecords = Lottery.fromJsonArrayFiltered(jsonArr);
            }
            // Server time minus device time: a server value of 1000500 against a device value of
            // 1000000 stores 500. A missing current_time reads as 0, which stores the negated
            // device time.
            long timediff = json.optLong("current_time") - System.currentTimeMillis();
            AppSettings.putLong("lottery_time_diff", timediff);
        }
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/draw_record";
    }
    
    public List<Lottery> getLotteryItems() {
        // Only the unchecked mode fills the list; in checked mode this throws instead of returning
        // an empty list.
        if (checkResult) {
            throw new RuntimeException("When checkResult is set to true, no lottery item list");
        }
        return drawRecords;
    }

}
