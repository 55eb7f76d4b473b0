/*
 * Fetches an access token using the stored uid and password. The request needs a user but no
 * login, and is signed. The token, taken from the reply's "data" object, is stored on the
 * `Account` singleton.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import org.json.JSONObject;

import com.brinotro.chocolateime.account.Account;

public class TokenRequest extends ShopRequest {
    public TokenRequest(){
        requireLogin = false;
        requireUser = true;
        signed = true;
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/get_token";
    }

    // First 5 chars of the uid followed by the last 3 chars of the password
    @Override
    protected String getToken(){
        String uid = user.getUid();
        String passwd = user.getPasswd();

        // For uid "abcdefg" and password "xyz123" the token is "abcde123". A uid shorter than 5
        // characters or a password shorter than 3 throws `StringIndexOutOfBoundsException`.
        String ret = uid.substring(0, 5);
        ret += passwd.substring(passwd.length() - 3, passwd.length());
        return ret;
    }

    @Override
    protected void addParams(Map<String, Object> map) {
        map.put("passwd", user.getPasswd());
        map.put("uid", user.getUid());
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if(data != null){
            // A missing token reads as "" and is still stored.
            String token = data.optString("token");
            Account.getInstance().setToken(token);
        }
    }
}
