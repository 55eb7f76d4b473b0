/*
 * Runs hotword and word-engine update events for HotwordUpdateActivity on the handler's looper.
 * Codes 4099 to 4103 show download error toasts. Codes 1 and 2 start the hotword and engine
 * checks, and codes 3 to 6 end a check or update. A dialog that ends a check replaces
 * activity.dialog, so the next message can dismiss it. Any code not listed here is ignored.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

class HotwordUpdateHandler extends Handler {

    final HotwordUpdateActivity activity;

    HotwordUpdateHandler(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4100:
                ChocolateIME.showToast(ChocolateIME.appContext.getString(R.string.no_enough_spcae));
                break;
            case 4101:
                ChocolateIME.showToast(ChocolateIME.appContext.getString(R.string.download_fail));
                break;
            case 4102:
                ChocolateIME.showToast(ChocolateIME.appContext.getString(R.string.connect_timeout_error));
                break;
            case 4103:
                ChocolateIME.showToast(ChocolateIME.appContext.getString(R.string.download_timeout_error));
                break;
            case 4099:
                ChocolateIME.showToast(ChocolateIME.appContext.getString(R.string.download_unkonw_error));
                break;
            case 1:
                // Code 1 starts the hotword check, and code 2 starts the engine check.
                activity.checkHotwordUpdate();
                break;
            case 2:
                activity.checkWordsEngineUpdate();
                break;
            case 3:
                // The summary is refreshed before the progress dialog is closed.
                activity.refreshHotwordSummary();
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                break;
            case 4: {
                // An old dialog is closed before a new one replaces it, so only one dialog is on
                // screen at a time.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                // 删除失败包
                FileUtils.deleteFile(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH);
                // The failure dialog uses a positive button. The no-update and network-error
                // dialogs use a negative button.
                activity.dialog = new CustomDialog(activity);
                activity.dialog.setTitle(R.string.words_engine_update);
                activity.dialog.showMessage(ChocolateIME.appContext.getString(R.string.words_engine_download_failure));
                activity.dialog.setPositiveButton(R.string.ok, new DismissDialogListener(this));
                activity.dialog.show();
                break;
            }
            case 5: {//没有更新
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                activity.dialog = new CustomDialog(activity);
                activity.dialog.setTitle(R.string.words_engine_update);
                activity.dialog.showMessage(ChocolateIME.appContext.getString(R.string.no_new_words_engine));
                activity.dialog.setNegativeButton(R.string.ok, new DismissDialogListener2(this));
                activity.dialog.show();
                break;
            }
            case 6: {//检查更新网络问题
                // Unlike codes 4 and 5, this case dismisses without checking isShowing.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.dialog = new CustomDialog(activity);
                activity.dialog.setTitle(R.string.words_engine_update);
                activity.dialog.showMessage(ChocolateIME.appContext.getString(R.string.network_connect_error));
                // Each case passes its own dismiss listener class, built with this handler.
                activity.dialog.setNegativeButton(R.string.ok, new DismissDialogListener3(this));
                activity.dialog.show();
                break;
            }
        }
    }
}
