/*
 * Base for product listing requests, with subclasses supplying the product type and a version.
 * `addParams` assembles the shared query: page size, channel, optional fields, platform, optional
 * timestamp anchor, tag_buy, type, scount and an optional version. Platform and channel are
 * computed once, when the class loads. Subclasses can change the fields, platform and secondary
 * count through the protected hooks.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Map;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.util2.UiUtils;

public abstract class ProductRequest extends ShopRequest {

    protected static final String TYPE_THEMES = "themes_info";

    protected static final String TYPE_MUSIC_KEYBOARD = "music_keyboard";

    protected static final String TYPE_LUCK_DRAW = "luck_draw";

    protected static final String TYPE_GIF = "gif";

    protected static final int DEFAULT_COUNT = 50;

    protected abstract String getType();

    protected String getFields() {
        return null;
    }

    protected abstract int getVersion2();

    private static String platform;

    private static final String channel;

    protected String getPlatform() {
        return platform;
    }

    static {
        // DBG and ALPHA builds both report "android_debug", DEV reports "android_dev", and any
        // other build reports "android". The channel is also read once, here.
        switch (AppConfig.buildType) {
            case DBG:
            case ALPHA:
                platform = "android_debug";
                break;

            case DEV:
                platform = "android_dev";
                break;

            default:
                platform = "android";
                break;
        }

        channel = UiUtils.getUmengChannel();
    }

    private boolean done;

    private int count;
    private long stamp;
    private boolean after;
    private boolean tagBuy;

    protected ProductRequest(long stamp, boolean after, int count, boolean tagBuy) {
        this.tagBuy = tagBuy;
        this.stamp = stamp;
        this.after = after;
        this.count = count;
    }

    /**
     * Default hook sends the string "false"; subclasses may override it.
     */
    protected String getSecondaryCount(){
        return String.valueOf(false);
    }

    @Override
    protected void addParams(Map<String, Object> map) {
        map.put("count", count);
        map.put("channel", channel);

        // A null from `getFields` omits the key, and the base returns null.
        String fields = getFields();
        if (fields != null) {
            map.put("fields", fields);
        }

        map.put("platform", getPlatform());

        // The stamp and its direction are sent only for a positive stamp, so the -1 passed by
        // `LuckDrawRequest` requests from the start.
        if (stamp > 0) {
            map.put("after", after);
            map.put("stamp", stamp);
        }
        map.put("tag_buy", tagBuy);
        map.put("type", getType());
        map.put("scount", getSecondaryCount());

        // A negative version, such as the -1 from `LuckDrawRequest`, leaves "version" out
        // entirely.
        int ver2 = getVersion2();
        if (ver2 >= 0) {
            map.put("version", ver2);
        }
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/product";
    }

    public boolean getDone() {
        return done;
    }
}
