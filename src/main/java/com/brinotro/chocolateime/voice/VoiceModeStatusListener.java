/*
 * Connects engine status changes to VoiceModePopup. Each change refreshes the popup's labels. When
 * the change carries recognized text and the popup has an input method, the text is prepared for
 * commit and then committed.
 */
package com.brinotro.chocolateime.voice;

/**
 * 模式状态监听器
 * 
 *
 */
class VoiceModeStatusListener implements VoiceRecognitionBase.StatusCallback {
	/**
	 * 语音模式窗口
	 */
	final VoiceModePopup popup;
	
	/**
	 * 类的构造器
	 * 
	 * @param mPopup
	 *            语音模式窗口
	 */
	VoiceModeStatusListener(VoiceModePopup mPopup) {
		this.popup = mPopup;
	}

	@Override
	public void onStatusChanged(int state, int engineNameRid, String changedStateText) {
		popup.refreshState();
		if (changedStateText != null) {
			if (popup.ime != null) {
				popup.ime.prepareVoiceCommit();
				popup.ime.commitVoiceText(changedStateText);
			}
		}
	}
}
