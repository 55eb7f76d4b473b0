/*
 * Fetches the member's profile from the shop API with no extra parameters and copies it into the
 * current Account, then starts the input counter upload.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.util2.InputCounter;

import java.util.Map;

import org.json.JSONObject;

/**
 * member info
 */
public class UserInfoRequest extends ShopRequest {

    @Override
    protected void addParams(Map<String, Object> params) {
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        // No data object leaves the account as it is. Otherwise absent fields take optX defaults:
        // empty strings, a score of 0, false sign-in and 0 days.
        JSONObject jobj = json.optJSONObject("data");
        if (null != jobj) {
            String deviceId = jobj.optString("did");
            long score = jobj.optLong("score");
            String name = jobj.optString("name");
            boolean signInToday = jobj.optBoolean("signInToday");
            int continuousSignInDay = jobj.optInt("continuousSignInDay", 0);

            Account account = Account.getInstance();
            account.setDeviceId(deviceId);
            account.setName(name);
            account.setTotalScore(score);
            // The sign-in flag goes to setActive and the consecutive day count to setStatus.
            account.setActive(signInToday);
            account.setStatus(continuousSignInDay);
            Account.setInstance(account);
        }
        // Runs whether or not data was present, uploading before submitting pending entries.
        InputCounter.upload();
        InputCounter.submitPending();
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/user";
    }

}
