package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brinotro.chocolateime.util2.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Base for the activities that share: opens the share board or shares to one platform through
 * ShareHelper, and hands the progress of a share to the onShare hooks through SharingCallback.
 */
public class SharingBaseActivity extends BaseActivity {
    /**
     * Set when the share board opens; when it closes, whether a share target was picked on it.
     */
    protected boolean shareItemClicked;
    private ShareHelper shareHelper;
    private final SharingCallback sharingCallback = new SharingCallback(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHelper = ShareHelper.create(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A platform's sign-in returns here.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share board first.
        if (!shareHelper.dismiss()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the share board for content whose image is at a URL.
     */
    public void shareContent(final String title, final String text, final String imageUrl, final String url) {
        shareHelper.shareWithImageUrl(title, text, imageUrl, url, sharingCallback);
    }

    /**
     * Opens the share board for content whose image is a drawable resource.
     */
    public void shareContentWithType(final String title, final String text, final int imageRes, final String url) {
        shareHelper.shareWithImageRes(title, text, imageRes, url, sharingCallback);
    }

    /**
     * Shares to one platform without the board.
     */
    public void shareContentTo(final SHARE_MEDIA media, final String title, final String text, final String imageUrl,
            final String url) {
        shareHelper.shareToMediaWithImageUrl(media, title, text, imageUrl, url, sharingCallback);
    }

    void markShareItemClicked() {
        shareItemClicked = true;
    }

    void setShareItemClicked(final boolean clicked) {
        shareItemClicked = clicked;
    }

    /** The share has started. */
    protected void onShareSetup() {
    }

    /** The share succeeded. */
    protected void onShareReady() {
    }

    /** The share failed. */
    protected void onShareReset() {
    }

    /** The share was cancelled. */
    protected void onShareFinish() {
    }
}
