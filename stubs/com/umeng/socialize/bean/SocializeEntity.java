/* Stand-in for the Umeng share SDK's share record (see controller.UMSocialService); never built. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
