/* Stand-in for the Umeng push SDK's message (see com.umeng.message.PushAgent). */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<String, String>();
    public String custom;
}
