/*
 * Handler that, on message 0, gives up on a page still loading: it stops the web view, closes the
 * loading dialog if it is showing and shows the network error.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Handler: 处理加载失败消息
 */
class AboutOctopusHandler extends Handler {
    final AboutOctopusFragment fragment;

    AboutOctopusHandler(AboutOctopusFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // A page already at progress 100 is left alone, so a message that arrives after
            // loading finishes does nothing.
            if (fragment.webView != null && fragment.webView.getProgress() < 100) {
                fragment.webView.stopLoading();

                if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                    fragment.loadingDialog.dismiss();
                }
                fragment.showNetworkError();
            }
            break;
        }
    }
}
