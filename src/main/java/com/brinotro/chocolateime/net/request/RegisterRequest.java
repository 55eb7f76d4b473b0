/*
 * Registers a device with the shop API and makes the returned user the current account. It sends
 * the device id, an optional name and a platform type, and signs the request with the device id as
 * token while requiring neither a login nor a user.
 */
package com.brinotro.chocolateime.net.request;

import android.text.TextUtils;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;

import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends ShopRequest {

    private final String deviceId;
    private final String userName;
    
    /**
     * android_debug only for the debug build type, android for every other.
     */
    private final String platformType = LatinIME.buildType == AppConfig.BuildType.DBG ? "android_debug": "android";

    public RegisterRequest(String deviceId, String userName) {
        this.deviceId = deviceId;
        this.userName = userName;
        requireLogin = false;
        requireUser = false;
        signed = true;
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/register";
    }

    /**
     * Returns the device id as the token for the signed request.
     */
    @Override
    protected String getToken() {
        return deviceId;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        params.put("did", deviceId);
        // A null or empty name is left out of the request.
        if (!TextUtils.isEmpty(userName)) {
            params.put("name", userName);
        }
        params.put("type", platformType);
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        // A reply without a data object leaves the current account unchanged. Otherwise uid and
        // passwd, empty when absent, go to Account.getOrCreate with an empty second argument and
        // this device id, and the result becomes the current instance.
        JSONObject jobj = json.optJSONObject("data");
        if (null != jobj) {
            String userId = jobj.optString("uid");
            String passwd = jobj.optString("passwd");
            String deviceId = this.deviceId;
            Account account = Account.getOrCreate(userId, "", passwd, deviceId);

            Account.setInstance(account);
        }
    }
}
