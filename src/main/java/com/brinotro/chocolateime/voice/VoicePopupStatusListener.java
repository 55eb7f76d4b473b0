/*
 * Keeps VoicePopup in step with the engine. Each status change refreshes the popup, switches the
 * close button between a blank transparent look and the themed close button, and commits any
 * recognized text. The popup is dismissed when the state is STATE_ERROR.
 */
package com.brinotro.chocolateime.voice;

import static com.brinotro.chocolateime.voice.VoiceRecognitionBase.*;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.octopusime.R;

/**
 * VoicePopup的语音状态监听器
 * 
 *
 */
class VoicePopupStatusListener implements VoiceRecognitionBase.StatusCallback {
	
	final VoicePopup popup;
	
	/**
	 * 类的构造器
	 * 
	 * @param popup
	 *            语音浮动窗口
	 */
	VoicePopupStatusListener(VoicePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onStatusChanged(int state, int engineNameRid, String changedStateText) {
		popup.refreshState();
		
		// 识别进行中或有结果时显示关闭按钮
		if (state != STATE_SPEECH_BEGIN && state != STATE_SPEECH_END && state != STATE_RESULT
				&& state != STATE_PARTIAL && state != STATE_RESULT_PENDING) {
			// For example, STATE_READY (2) and STATE_ERROR (9) take this branch, while
			// STATE_RESULT (7) shows the button.
			popup.closeButton.setText("");
			popup.closeButton.setBackgroundColor(0);
		} else {
			popup.closeButton.setBackgroundDrawable(KeyboardTheme.voiceButtonBackground);
			popup.closeButton.setText(R.string.close);
		}
		
		if (changedStateText != null) {
			if (popup.ime != null) {
				popup.ime.prepareVoiceCommit();
				popup.ime.commitVoiceText(changedStateText);
			}
		}
		// Checked after the commit, so text that arrives with an error state is committed before
		// dismiss runs.
		if (state == STATE_ERROR) {
			popup.dismiss();
		}
	}
}
