/*
 * Base for shop API calls: execute loads the account and its token, fillBody adds a timestamp and
 * uid and signs the parameters with that token, and handleJsonObject passes successful replies to
 * handleData and turns other statuses into exceptions. The base URL and the auth-failure counter
 * are static, so every request shares them.
 */
package com.brinotro.chocolateime.net.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import android.content.res.Resources;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.h.exception.HttpException;
import com.brinotro.chocolateime.h.exception.PointsException;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public abstract class ShopRequest extends JsonResponseHandler {
  private static final String SCHEME = "http";
  private static final String HOST = "shop.example";
  private static final int DEFAULT_PORT = 0;
  protected static String appMode;
  protected static String baseUrl = AppSettings.getEngineeringLairHost();
  private static final int MAX_AUTH_FAILURES = 10;
  /**
   * Counts 702 and 705 failures across all requests; it returns to 0 only when it reaches the
   * limit and the account is deleted.
   */
  private static int authFailureCount = 0;

  protected boolean requireUser = true;
  protected boolean requireLogin = true;
  protected boolean signed = true;

  protected Account user;
  private String token;

  static {
    // Debug and alpha builds use "all_debug", and every other build uses "all".
    switch (AppConfig.buildType) {
      case DBG:
      case ALPHA:
        appMode = "all_debug";
        break;
      default:
        appMode = "all";
        break;
    }
  }

  public static void resetBaseUrl() {
    setBaseUrl(SCHEME, HOST, DEFAULT_PORT);
  }

  public static String getDefaultBaseUrl() {
    return "http://shop.example";
  }

  public static void setBaseUrl(String host, int port) {
    setBaseUrl(SCHEME, host, port);
  }

  public static void setBaseUrl(String scheme, String host, int port) {
    baseUrl = scheme + "://" + host;
    if (port > 0) {
      baseUrl += ":" + port;
    }
  }

  public static String getCurrentBaseUrl() {
    return baseUrl;
  }

  public ShopRequest() {
    this.method = HttpMethod.GET;
  }

  protected String getToken() {
    return token;
  }

  protected void throwServerError(int code, String msg) {
    // Codes 700 to 799 become a PointsException; any other code becomes an HttpException carrying
    // HTTP status 200.
    if (code >= 700 && code <= 799) {
      throw new PointsException(code, msg);
    } else {
      throw new HttpException(200, code, msg);
    }
  }

  @Override
  protected boolean useQueryParams() {
    return false;
  }

  protected abstract void addParams(Map<String, Object> queryParams);

  @Override
  protected final void fillBody(Map<String, Object> queryParams) {
    addParams(queryParams);
    queryParams.put("timestamp", System.currentTimeMillis());
    if (requireUser && user != null) {
      queryParams.put("uid", user.getUid());
    }

    if (signed) {
      ArrayList<String> params = new ArrayList<String>();

      // TreeMap orders the keys alphabetically, so the signature does not depend on map order;
      // List values are left out.
      SortedMap<String, Object> sortedMap = new TreeMap<String, Object>(queryParams);
      Set<String> keys = sortedMap.keySet();
      for (String key : keys) {
        if (!(sortedMap.get(key) instanceof List)) {
          params.add(sortedMap.get(key).toString());
        }
      }
      // The token goes last: for {pid: "7", timestamp: 123, uid: "u"}, the hashed list is ["7",
      // "123", "u", token]. The signature key is added after hashing, so it is not part of what is
      // signed.
      params.add(getToken());
      queryParams.put("signature", UiUtils.md5OfList(params));
    }
  }

  @Override
  protected boolean validateParams(Map<String, Object> queryParams) {
    // Signed requests must carry both timestamp and signature, which fillBody adds.
    if (signed && !(queryParams.containsKey("timestamp") && queryParams.containsKey("signature"))) {
      return false;
    }
    return true;
  }

  @Override
  protected final void handleJsonObject(JSONObject jsonObject) throws Exception {
    // A reply without a status counts as 200 and goes to handleData.
    int status = jsonObject.optInt("status", 200);
    String msg = jsonObject.optString("msg", "ok");
    if (status == 200) {
      handleData(jsonObject);
    } else {
      throwServerError(status, msg);
    }
  }

  protected abstract void handleData(JSONObject jsonObject) throws Exception;

  @Override
  public void execute() throws Exception {
    // User and token are set here, before super.execute runs, and fillBody reads both.
    user = null;
    if (requireUser) {
      user = Account.getInstance();
      if (user == null) {
        Resources res = ChocolateIME.appContext.getResources();
        String msg = res.getString(R.string.points_user_unregistered);
        throw new PointsException(702, msg);
      }
    }
    if (requireLogin) {
      if (user == null) {
        user = Account.getInstance();
      }
      if (user == null) {
        Resources res = ChocolateIME.appContext.getResources();
        String msg = res.getString(R.string.points_user_unregistered);
        throw new PointsException(702, msg);
      } else if (!user.hasToken()) {
        // An account without a token fails with 701 before super.execute is reached.
        throw new AppException(701);
      } else {
        token = user.getToken();
      }
    }

    try {
      super.execute();
    } catch (AppException e) {
      // After ten 702 or 705 failures, the stored account is deleted; a 700 runs a TokenRequest in
      // the same call. The original error is rethrown either way.
      if (e.getErrorCode() == 702 || e.getErrorCode() == 705) {
        authFailureCount++;
        if (authFailureCount >= MAX_AUTH_FAILURES) {
          Account.deleteAccount();
          authFailureCount = 0;
        }
      } else if (e.getErrorCode() == 700) {
        new TokenRequest().execute();
      }

      throw e;
    }
  }
}
