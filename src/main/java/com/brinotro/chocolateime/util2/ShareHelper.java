/*
 * Shares a title, text, optional image and web link to WeChat, WeChat Moments, QQ, QZone or Sina
 * Weibo through the Umeng social SDK. share stores a callback and opens a ShareBoardPopup built
 * around this helper. shareToMedia later posts with that stored callback, while the
 * shareToMediaWith methods post directly. Every path ends in buildShareContent and postShare,
 * which post through one static UMSocialService. ShareResultListener reports the outcome to the
 * stored callback. The host activity must forward onActivityResult so that SSO logins can finish.
 */
package com.brinotro.chocolateime.util2;

import android.content.Intent;
import android.text.TextUtils;

import com.brinotro.chocolateime.ShareKeys;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.view.ShareBoardPopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {
    /**
     * State codes passed to onStateChanged; ShareResultListener maps the SDK's status codes onto
     * them.
     */
    public interface ShareListener {
        public static final int STATE_START = 1;
        public static final int STATE_SUCCESS = 2;
        public static final int STATE_FAILED = 3;
        public static final int STATE_CANCELLED = 4;
        public static final int STATE_UNKNOWN = 99;

        public void onStateChanged(int state, String platform);
    }

    /**
     * A listener that implements this interface also receives the popup's show and dismiss events,
     * because share wires them up.
     */
    public static interface ShareCallback extends ShareListener,
            ShareBoardPopup.OnShareDismissListener, ShareBoardPopup.OnShareShowListener {
    }

    /**
     * Each flag gates one block of configureSdk; all are true, so every block runs.
     */
    private static final boolean FLAG_A = true;

    private static final boolean FLAG_B = true;
    private static final boolean FLAG_C = true;
    private static final boolean FLAG_D = true;

    private static final boolean FLAG_E = true;

    /**
     * Static, so every helper shares one service and its config.
     */
    private static final UMSocialService socialService = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    private ShareBoardPopup sharePopup;
    private SocializeListeners.SnsPostListener postListener;
    BaseActivity activity;
    /**
     * An instance field, so the guard only stops repeated setup within one helper; each create
     * call configures the SDK again.
     */
    private boolean configured = false;

    /**
     * Package-visible so that ShareResultListener can report to it and clear it after a completed
     * post.
     */
    ShareListener callback = null;

    private ShareHelper(BaseActivity activity) {
        super();
        this.activity = activity;
        configureSdk();
    }

    public static UMSocialService getSocialService() {
        return socialService;
    }

    /**
     * Each call builds a new helper, whose constructor configures the SDK.
     */
    public static ShareHelper create(BaseActivity activity) {
        return new ShareHelper(activity);
    }

    public void shareWithImageUrl(String title, String text, String imageUrl,
            String weburl, ShareListener listener) {
        final UMImage img;
        // An empty or null URL means the share has no image.
        if (!TextUtils.isEmpty(imageUrl)) {
            img = new UMImage(activity, imageUrl);
        } else {
            img = null;
        }
        share(title, text, img, weburl, listener);
    }

    public void shareWithImageRes(String title, String text, int imageRes,
            String weburl, ShareListener listener) {
        final UMImage img;
        // A resource id of zero or below means the share has no image.
        if (imageRes > 0) {
            img = new UMImage(activity, imageRes);
        } else {
            img = null;
        }
        share(title, text, img, weburl, listener);
    }

    public void share(String title, String text, UMImage image, String weburl,
            ShareListener listener) {
        // The popup is created on first use and reused afterwards.
        if (sharePopup == null) {
            sharePopup = new ShareBoardPopup(activity, this);
        }

        // A no-op listener replaces null, so callback is never null after share; shareToMedia
        // depends on this.
        callback = listener != null ? listener : new ShareListener() {
            @Override
            public void onStateChanged(int state, String platform) {
            }
        };
        if (callback instanceof ShareCallback) {
            ShareCallback cb = (ShareCallback) callback;
            sharePopup.setDismissListener(cb);
            sharePopup.setShowListener(cb);
        }
        // Calling share again while the popup is showing only swaps the listener.
        if (!sharePopup.isShowing()) {
            sharePopup.openDefaultShare(activity, title, text, image, weburl);
        }
    }

    public boolean dismiss() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.close2();
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method should only be invoked from ShareboardPopup.
     */
    public void shareToMedia(SHARE_MEDIA platform, String title, String text,
            UMImage image, String weburl) {
        // callback is null until share runs, and becomes null again after each completed post, so
        // this throws unless share came first.
        if (callback == null) {
            throw new IllegalArgumentException(
                    "This method should be invoked from ShareboardPopup");
        }

        SimpleShareContent sc = buildShareContent(platform, title, text, image,
                weburl);
        postShare(platform, sc, callback);
    }

    public void shareToMediaWithImageUrl(SHARE_MEDIA platform, String title,
            String text, String imageUrl, String weburl, ShareListener callback) {
        final UMImage img;
        if (!TextUtils.isEmpty(imageUrl)) {
            img = new UMImage(activity, imageUrl);
        } else {
            img = null;
        }
        shareToMediaWithCallback(platform, title, text, img, weburl, callback);
    }

    public void shareToMediaWithImageRes(SHARE_MEDIA platform, String title,
            String text, int imageRes, String weburl, ShareListener callback) {
        final UMImage img;
        if (imageRes > 0) {
            img = new UMImage(activity, imageRes);
        } else {
            img = null;
        }
        shareToMediaWithCallback(platform, title, text, img, weburl, callback);
    }

    public void shareToMediaWithCallback(SHARE_MEDIA media, String title,
            String text, UMImage image, String weburl, ShareListener callback) {
        SimpleShareContent sc = buildShareContent(media, title, text, image,
                weburl);

        postShare(media, sc, callback);
    }

    public void postShare(SHARE_MEDIA media, SimpleShareContent content,
            ShareListener callback) {
        // A null argument keeps whichever listener was stored before.
        if (callback != null) {
            this.callback = callback;
        }

        socialService.getConfig().cleanListeners();
        socialService.setShareMedia(content);
        socialService.postShare(activity, media, postListener);
    }

    /**
     * Must be called from the activity's onActivityResult. The SSO handler registered for the
     * request code, if there is one, completes the login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler sso = getSocialService().getConfig().getSsoHandler(
                requestCode);

        if (sso != null) {
            sso.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private static SimpleShareContent buildShareContent(SHARE_MEDIA media,
            String title, String text, UMImage image, String weburl) {
        // Empty or null text falls back to the title.
        if (TextUtils.isEmpty(text)) {
            text = title;
        }

        final SimpleShareContent sc;

        switch (media) {
        case SINA: {
            final SinaShareContent sinaSc = new SinaShareContent();
            sc = sinaSc;
            // Sina takes a single string: text "Hi" with weburl "u" gives "Hi u". A null weburl is
            // appended as the text "null".
            sinaSc.setShareContent(text + " " + weburl);
            if (image != null) {
                sinaSc.setShareImage(image);
            }
            break;
        }
        // QZone, QQ, WeChat and Moments each take the title, text and target URL as separate
        // fields.
        case QZONE: {
            QZoneShareContent qzone = new QZoneShareContent();
            sc = qzone;
            qzone.setTitle(title);
            qzone.setShareContent(text);
            qzone.setTargetUrl(weburl);
            if (image != null) {
                qzone.setShareImage(image);
            }
            break;
        }
        case QQ: {
            QQShareContent qq = new QQShareContent();
            sc = qq;
            qq.setTitle(title);
            qq.setShareContent(text);
            qq.setTargetUrl(weburl);
            if (image != null) {
                qq.setShareImage(image);
            }
            break;
        }
        case WEIXIN: {
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            sc = weixinContent;
            weixinContent.setTitle(title);
            weixinContent.setShareContent(text);
            weixinContent.setTargetUrl(weburl);
            if (image != null) {
                weixinContent.setShareImage(image);
            }
            break;
        }
        case WEIXIN_CIRCLE: {
            CircleShareContent circleMedia = new CircleShareContent();
            sc = circleMedia;
            circleMedia.setTitle(title);
            circleMedia.setShareContent(text);
            circleMedia.setTargetUrl(weburl);
            if (image != null) {
                circleMedia.setShareImage(image);
            }
            break;
        }
        default:
            // Any other platform throws, so callers may pass only these five.
            throw new RuntimeException("Unsupport SHARE_MEDIA: " + media);
        }

        return sc;
    }

    private synchronized void configureSdk() {
        if (FLAG_A) {
            // Set on every construction, before the configured guard is checked.
            Log.LOG = true;
        }

        if (!configured) {
            if (FLAG_B) {
                // WeChat is registered twice with the same id and secret; the second handler is
                // marked for Moments.
                final UMWXHandler wxHandler = new UMWXHandler(activity,
                        ShareKeys.WEIXIN_APP_ID, ShareKeys.WEIXIN_APP_SECRET);
                wxHandler.addToSocialSDK();

                final UMWXHandler wxCircle = new UMWXHandler(activity,
                        ShareKeys.WEIXIN_APP_ID, ShareKeys.WEIXIN_APP_SECRET);
                wxCircle.setToCircle(true);
                wxCircle.addToSocialSDK();
            }

            if (FLAG_C) {
                // QQ and QZone use the same app id and key.
                new UMQQSsoHandler(activity, ShareKeys.QQ_APP_ID, ShareKeys.QQ_APP_KEY)
                        .addToSocialSDK();
                new QZoneSsoHandler(activity, ShareKeys.QQ_APP_ID, ShareKeys.QQ_APP_KEY)
                        .addToSocialSDK();
            }

            if (FLAG_D) {
                socialService.getConfig().setSsoHandler(new SinaSsoHandler());
            }

            if (FLAG_E) {
                socialService.getConfig().closeToast();
                socialService.getConfig().setDefaultShareLocation(false);
            }
            
            // Created once per helper and passed to every postShare call.
            postListener = new ShareResultListener(this);
            configured = true;
        }
    }
}
