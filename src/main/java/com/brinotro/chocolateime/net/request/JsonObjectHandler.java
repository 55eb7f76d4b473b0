/*
 * Base for StreamRequest subclasses whose response is one JSON object: the whole body is read as
 * text, parsed and passed to handleJsonObject, with cancellation checked between steps.
 */
package com.brinotro.chocolateime.net.request;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

import com.brinotro.chocolateime.util.IoUtils;

public abstract class JsonObjectHandler extends StreamRequest {
  public static final String EMPTY_OBJECT = "[]";

  @Override
  protected byte[] getBody(Map<String, Object> queryParams) {
    // Null means no request body.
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
	          JSONObject jsonObject = new JSONObject(data);
	          checkCancelled();
	          handleJsonObject(jsonObject);
	      }
	      }catch(Exception e){
	    	  // Parse and handler errors propagate, and the stream is closed either way.
	    	  throw e;
	    	  
	      }finally{
	    	  try{
		      content.close();
	    	  }catch(Exception e){
	    		  
	    	  }
	      }
	    }
  }

  protected abstract void handleJsonObject(JSONObject jsonObject) throws Exception;
}
