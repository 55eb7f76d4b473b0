/*
 * Handler that turns a SceneWordManager result code into a result dialog. Each message dismisses
 * any showing dialog, builds a fresh CustomDialog tied to the anchor view's window and picks its
 * text from msg.what. It then either shows the dialog and clears the download notifications or,
 * with no anchor, drops it. It reads and writes the manager's dialog, context, anchorView,
 * callback and cancelled fields directly.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.util.Calendar;

class ProgressHandler extends Handler {

    final SceneWordManager parent;

    ProgressHandler (SceneWordManager parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        // The application context is used for button strings; the dialog itself prefers the
        // manager's context.
        Context context = ChocolateIME.appContext;
        // 显示处理结果的对话框
        if (parent.dialog != null) {
            if (parent.dialog.isShowing()) {
                parent.dialog.dismiss();
            }
        }

        parent.dialog = new CustomDialog(parent.context != null ? parent.context : ChocolateIME.appContext);

        Window dw = parent.dialog.getWindow();
        WindowManager.LayoutParams params = dw.getAttributes();

        // With no anchor view there is no window token to attach to, so the dialog is built but
        // discarded in the else branch below.
        boolean hasAnchor = parent.anchorView != null;
        if (hasAnchor) {
            params.token = parent.anchorView.getWindowToken();
        }

        // The attached-dialog type plus the anchor's token places the dialog over that view's
        // window; FLAG_ALT_FOCUSABLE_IM changes how the window interacts with the input method.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        dw.setAttributes(params);
        dw.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        parent.dialog.setTitle(R.string.common_setting_find_scene_words);
        parent.dialog.setPositiveButton(context.getString(R.string.ok),
                new DismissClickListener(this));
        // Codes come from SceneWordManager: 1 import succeeded, 2 import or request failed, 3 no
        // new scene words, 4 (STATE_FAIL) no usable location, and 5 (MSG_TIMEOUT_DELAY) new words
        // were found. Any other value, such as -1 from an import with no file path, gets no
        // message text.
        switch (msg.what) {
        case 1:
            // Recording the time here makes checkDaily skip automatic checks until the next
            // calendar day.
            AppSettings.setSceneWordDownloadTime(Calendar.getInstance().getTimeInMillis());
            if (parent.callback != null) {
                parent.callback.onSceneWordsAdded();
            }
            parent.dialog.showMessageRes(R.string.add_scene_word_success);
            break;
        case 2:
            parent.dialog.showMessageRes(R.string.add_scene_word_fail);
            break;
        case 3:
            AppSettings.setSceneWordDownloadTime(Calendar.getInstance().getTimeInMillis());
            parent.dialog.showMessageRes(R.string.was_new_scene_word);
            break;
        case 4:
            parent.dialog.showMessageRes(R.string.get_location_error);
            break;
        case 5:
            parent.dialog.showMessageRes(R.string.have_new_scene_word);
            // Replaces the default OK listener so that confirming starts the download; Cancel only
            // closes the prompt.
            parent.dialog.setPositiveButton(
            		ChocolateIME.appContext.getString(R.string.ok),
                    new RetryClickListener(this));
            parent.dialog.setNegativeButton(ChocolateIME.appContext.getString(android.R.string.cancel),
                    new CancelClickListener(this));
            break;
        default:
            break;
        }

        if (hasAnchor) {
            // If the user cancelled the progress dialog, the result dialog is suppressed.
            if (!parent.cancelled && !parent.dialog.isShowing()) {
                parent.dialog.show();
            }
            // Clears notification ids 1 and 2, since the dialog now reports the outcome.
            parent.cancelNotifications();
        } else {
            // Without a dialog the silent download's own notifications are the answer, so they stay.
            parent.dialog = null;
        }
        super.handleMessage(msg);
    }
}
