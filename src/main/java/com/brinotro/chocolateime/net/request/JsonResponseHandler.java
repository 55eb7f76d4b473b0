/*
 * Parses an ApiRequest response body into one JSON object for handleJsonObject, and offers static
 * helpers that turn JSON arrays into string or integer lists.
 */
package com.brinotro.chocolateime.net.request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.Logger;

public abstract class JsonResponseHandler extends ApiRequest {

  @Override
  protected void parseStream(InputStream content) throws Exception {
    if (content != null) {
      checkCancelled();
      // The stream is read to the end but not closed here.
      String responseString = IoUtils.readString(content);
      Logger.verbose(responseString);
      if (responseString != null) {
        try {
          checkCancelled();
          JSONObject jsonObject = new JSONObject(responseString);
          checkCancelled();
          handleJsonObject(jsonObject);
        } catch (org.json.JSONException e) {
          // Only JSON syntax errors are logged here before being rethrown; other failures pass
          // through without logging.
          Logger.logException("HandleJSON failed", e);
          throw e;
        }
      }
    }
  }

  protected abstract void handleJsonObject(JSONObject jsonObject) throws Exception;


  //
  // Helper functions
  //

  public static List<String> toStringList(JSONArray array) {
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < array.length(); ++i) {
      list.add(array.optString(i));
    }
    return list;
  }

  /**将JSON数组转换为字符串数组*/
  public static List<String> parseStringList(String dataStr) {
    List<String> list = new ArrayList<String>();
    // A null or malformed string gives an empty list rather than an exception.
    if (dataStr != null) {
      try {
        JSONArray array = new JSONArray(dataStr);
        for (int i = 0; i < array.length(); ++i) {
          list.add(array.optString(i));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  /**复制JSON数组为字符串数组*/
  public static List<String> toStringListCopy(JSONArray array) {
    // Builds a new list with the same element-wise conversion as toStringList.
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < array.length(); ++i) {
      list.add(array.optString(i));
    }
    return list;
  }

  /**将JSON数组转换为整型数组*/
  public static List<Integer> parseIntegerList(String dataStr) {
    List<Integer> list = null;
    try {
      // A malformed string prints its stack trace and gives an empty list.
      JSONArray array = new JSONArray(dataStr);
      list = toIntegerList(array);
    } catch (JSONException e) {
      e.printStackTrace();
      list = new ArrayList<Integer>();
    }
    return list;
  }

  public static List<Integer> toIntegerList(JSONArray array) {
    List<Integer> list = new ArrayList<Integer>();
    for (int i = 0; i < array.length(); ++i) {
      // optInt coerces numeric strings and gives 0 for other values, so [1, "2", "x"] becomes [1,
      // 2, 0].
      list.add(array.optInt(i));
    }
    return list;
  }
}
