/*
 * Parses the same JSON array responses as the other array handler, but on StreamRequest, and lets
 * failures propagate to the caller.
 */
package com.brinotro.chocolateime.net.request;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

import com.brinotro.chocolateime.util.IoUtils;

public abstract class JsonArrayResponseHandler extends StreamRequest {
  public static final String EMPTY_ARRAY = "[]";

  @Override
  protected byte[] getBody(Map<String, Object> queryParams) {
    // Null means the request carries no body.
    return null;
  }

  @Override
  protected void parseStream(InputStream content) throws Exception {
    if (content != null) {
      checkCancelled();
      try{
      String data = IoUtils.readString(content);
      if (data != null) {
          checkCancelled();
          JSONArray jsonArray = new JSONArray(data);
          checkCancelled();
          handleJsonArray(jsonArray);
      }
      }catch(Exception e){
        // Failures are rethrown unchanged; the finally block still closes the stream and ignores
        // close errors.
        throw e;
    	  
      }finally{
    	  try{
		      content.close();
    	  }catch(Exception e){
    		  
    	  }
      }
    }
  }

  protected abstract void handleJsonArray(JSONArray jsonArray) throws Exception;
}
