/*
 * Stand-in for the Umeng share SDK's log switch (see
 * com.umeng.socialize.controller.UMSocialService).
 */
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG;
}
