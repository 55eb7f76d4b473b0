/*
 * Base for requests whose response is a JSON array: parseStream reads the whole body as text,
 * parses it and passes the array to handleJsonArray, checking for cancellation between steps.
 */
package com.brinotro.chocolateime.net.request;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

import com.brinotro.chocolateime.util.IoUtils;

public abstract class JsonArrayHandler extends ApiRequest {
  public static final String EMPTY_ARRAY = "[]";

  protected byte[] getBody(Map<String, Object> queryParams) {
    return null;
  }

  @Override
  protected void parseStream(InputStream content) throws Exception {
    if (content != null) {
      checkCancelled();
    	try{
	      try{
		      String data = IoUtils.readString(content);
		      if (data != null) {
		          checkCancelled();
	        	  JSONArray jsonArray = new JSONArray(data);
		          checkCancelled();
		          handleJsonArray(jsonArray);
		      }
	      }catch(Exception e){
	    	  // Read, parse and handler failures are logged and not rethrown; the finally block
	    	  // still closes the stream.
	    	  com.lidroid.xutils.f.d.b("JSONArray protocol failure.", e);
	      }
    	}finally{
    		try{
    			content.close();
    		}catch (Exception e) { 
    		}
    	}
    }
  }

  protected abstract void handleJsonArray(JSONArray jsonArray) throws Exception;
}
