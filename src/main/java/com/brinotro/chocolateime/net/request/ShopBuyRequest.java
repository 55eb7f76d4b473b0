/*
 * Buys the product with the given pid and, when the reply carries a score, stores it as the
 * account's total score.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import org.json.JSONObject;

public class ShopBuyRequest extends ShopRequest {

  private String pid;

  public ShopBuyRequest(String pid) {
    this.pid = pid;
  }

  @Override
  protected void addParams(Map<String, Object> queryParams) {
    queryParams.put("pid", pid);
  }

  @Override
  protected void handleData(JSONObject data) throws Exception {
    JSONObject dataJSONObject = data.optJSONObject("data");
    if (dataJSONObject != null) {
      // -1 marks a missing score and leaves the account unchanged.
      long score = dataJSONObject.optInt("score", -1);
      if (score != -1) {
        user.setTotalScore(score);
      }
    }
  }

  @Override
  protected String getRequestUrl() {
    return baseUrl + "/a/buy";
  }

}
