/*
 * Closes the engine list whenever the popup's container is touched while the list is showing. It
 * returns false, so the touch is not consumed and views below still handle it.
 */
package com.brinotro.chocolateime.voice;

import android.view.MotionEvent;
import android.view.View;

/**
 * 声音输入的模式触摸监听器，触摸时收起模式列表
 * 
 *
 */
class VoiceModeTouchListener implements View.OnTouchListener {
	
	final VoiceModePopup popup;
	
	/**
	 * 类的构造器
	 * 
	 * @param mPopup
	 *            声音窗口
	 */
	VoiceModeTouchListener(VoiceModePopup mPopup) {
		this.popup = mPopup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (popup.modeList != null && popup.modeList.getVisibility() == View.VISIBLE) {
			popup.modeList.setVisibility(View.GONE);
		}
		return false;
	}
}
