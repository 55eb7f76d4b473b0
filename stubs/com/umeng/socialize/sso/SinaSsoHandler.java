/* Stand-in for the Umeng share SDK's Weibo sign-in (see UMSsoHandler). */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
