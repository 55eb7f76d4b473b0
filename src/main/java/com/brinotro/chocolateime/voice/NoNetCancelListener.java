/*
 * Closes the no-network dialog when its cancel button is pressed, leaving the network setting as
 * it was and the popup unchanged.
 */
package com.brinotro.chocolateime.voice;

import android.content.DialogInterface;

/**
 * 无网络提示对话框的取消按钮监听器
 * 
 *
 */
class NoNetCancelListener implements DialogInterface.OnClickListener {
	/**
	 * 语音模式窗口
	 */
	final VoiceModePopup popup;
	
	/**
	 * 类的构造器
	 * 
	 * @param popup
	 *            语音模式窗口
	 */
	NoNetCancelListener(VoiceModePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
