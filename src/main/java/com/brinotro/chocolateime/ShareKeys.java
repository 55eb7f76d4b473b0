package com.brinotro.chocolateime;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Keys of the share platforms. These are placeholders, not registered keys: a build that shares
 * for real puts its own keys here.
 */
public class ShareKeys {

    public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
    public static final String WEIXIN_APP_SECRET = "WEIXIN_APP_SECRET_PLACEHOLDER";
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    public static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";

    /**
     * The platforms of the share panel, in panel order.
     */
    public static final SHARE_MEDIA[] DEFAULT_MEDIAS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
}
