/*
 * Handles the confirm button of the no-network dialog by enabling network use for the input
 * method, then refreshing the voice popup so its labels and status text follow the change.
 */
package com.brinotro.chocolateime.voice;

import android.content.DialogInterface;

import com.brinotro.chocolateime.LatinIME;

/**
 * 无网络提示对话框的确定按钮监听器
 * 
 *
 */
class NoNetOkListener implements DialogInterface.OnClickListener {

	/**
	 * 语音模式窗口
	 */	
	final VoiceModePopup popup;
		
	/**
	 * 类的构造器
	 * 
	 * @param popup
	 *            声音的窗口
	 */
	NoNetOkListener(VoiceModePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LatinIME.setNetworkEnabled(true);
		popup.refreshState();
	}
}
