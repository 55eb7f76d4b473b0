/*
 * Confirm handler whose action number picks what happens once the user confirms. It marks the
 * choice as made through LatinIME, closes this dialog, runs a single branch and ends by running
 * the owner's callbacks. Actions 0, 1, 2 and 4 open another ThemeManager dialog, while 3 starts or
 * shows a scene-word lookup.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.octopusime.R;

class NoNetOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;
    final int action;
    final Context context;

    /**
     * action selects the branch in onClick; a value outside 0 to 4 only closes the dialog and runs
     * the callbacks.
     */
    NoNetOkListener(ThemeManager owner, int action, Context context) {
        this.owner = owner;
        this.action = action;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        LatinIME.setDialogOptionChosen(true);
        dialog.dismiss();
        switch (action) {
            case 0:
                owner.showModeDialog(0);
                break;
            case 1:
                // The cloud input mode is reset to 0 before its dialog opens, and the broadcast
                // goes out after the dialog is shown.
                AppSettings.setCloudInputMode(0);
                owner.showCloudInputDialog(context);
                owner.context.sendBroadcast(new Intent("android.intent.action.UPDATE_CLOUD_INPUT_SETTING"));
                break;
            case 2:
                // Scene sensitivity is switched on before its dialog shows, so the dialog opens
                // with the feature active.
                AppSettings.setSceneSensitiveStatus(true);
                owner.showSceneSensitiveDialog();
                break;
            case 3:
                // These are the same checks and toasts as in FindSceneWordsOkListener; each break
                // here still reaches notifyCallbacks below.
                if (!NetworkState.isConnected() || owner.latinIme == null) {
                    UiUtils.showToastBottom(owner.context, owner.context.getString(R.string.web_error), 0);
                    break;
                }
                if (AppSettings.isSceneSensitiveActive()) {
                    SceneWordManager manager = SceneWordManager.getInstance();
                    // An enabled manager shows its finding dialog over the input view; otherwise a
                    // download of type 2 starts from that view.
                    if (manager.isEnabled()) {
                        manager.showFindingDialog(owner.latinIme.getInputView());
                        break;
                    } else {
                        manager.startDownloadFromView(2, owner.latinIme.getInputView());
                        break;
                    }
                }
                // Reached only when scene sensitivity is off, since both manager branches break
                // first.
                UiUtils.showToastBottom(owner.context,
                        owner.context.getString(R.string.scene_sensitive_is_off), 0);
                break;
            case 4:
                owner.showBackupRestoreDialog(context);
                break;
        }

        // Runs after every action, including those that ended with a toast.
        owner.notifyCallbacks();
    }
}
