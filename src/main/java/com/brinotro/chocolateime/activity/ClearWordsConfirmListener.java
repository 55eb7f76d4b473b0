/*
 * Dialog button handler that calls refreshSensitiveWords on the activity and then shows the
 * clear-words-done string as a short toast at the bottom; it does not dismiss the dialog itself.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ClearWordsConfirmListener implements DialogInterface.OnClickListener {
    final SceneSensitiveActivity activity;

    ClearWordsConfirmListener(SceneSensitiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshSensitiveWords();
        UiUtils.showToastBottom(activity, activity.getString(R.string.scene_sensitive_clear_words_done), Toast.LENGTH_SHORT);
    }
}
