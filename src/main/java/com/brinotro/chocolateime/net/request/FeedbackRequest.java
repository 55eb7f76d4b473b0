/*
 * Posts user feedback with optional contact details as a POST request to a fixed endpoint; the
 * parsed response triggers no further action.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import org.json.JSONObject;

public class FeedbackRequest extends JsonResponseHandler {

  private String uid;
  private String text;
  private String qq;
  private String phone;
  private String email;

  public FeedbackRequest(String uid, String text, String qq, String phone, String email) {
    this.uid = uid;
    this.text = text;
    this.email = email;
    this.phone = phone;
    this.qq = qq;
    method = HttpMethod.POST;
  }

  /**
   * Factory equivalent to the constructor.
   */
  public static FeedbackRequest create(String uid, String text, String qq, String phone, String email) {
    return new FeedbackRequest(uid, text, qq, phone, email);
  }

  @Override
  protected void handleJsonObject(JSONObject jsonObject) throws Exception {
    if (jsonObject != null && jsonObject.length() <= 0) {
      
    }
  }

  @Override
  protected String getRequestUrl() {
    return "http://api.example/1/feedback/send";
  }

  @Override
  protected void fillBody(Map<String, Object> queryParams) {

    // A null map leaves the body unfilled instead of failing; otherwise all five fields are added
    // under their own keys.
    if (queryParams == null) {
      return;
    }
    queryParams.put("uid", uid);
    queryParams.put("text", text);
    queryParams.put("qq", qq);
    queryParams.put("phone", phone);
    queryParams.put("email", email);
  }
}
