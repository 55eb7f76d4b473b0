/*
 * List click handler for the voice input choice. The clicked position is saved as the
 * "voice_input" setting and passed to VoiceInput.switchMode, so the list position is the stored
 * mode value. A broadcast then announces the change and the dialog closes.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.voice.VoiceInput;

class VoiceInputItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;

    VoiceInputItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppSettings.putInt("voice_input", position);
        VoiceInput.getInstance().switchMode(position);
        activity.sendBroadcast(new Intent("android.intent.action.UPDATE_VOICE_INPUT_SETTING"));
        activity.voiceInputDialog.dismiss();
    }
}
