/*
 * Handles a tap on one row of the voice mode list. It gives key feedback, marks that row as
 * selected in the adapter, and passes the row index to the input method as the new voice mode. It
 * then hides the list and refreshes the popup's labels.
 */
package com.brinotro.chocolateime.voice;

import android.view.View;

/**
 * 语音模式列表项的点击监听器
 * 
 *
 */
class ModeItemClickListener implements View.OnClickListener {
	/**
	 * 模式适配器
	 */
	final VoiceModePopup.ModeListAdapter adapter;
	/**
	 * 位置
	 */
	final int position;

	/**
	 * 类的构造器
	 * 
	 * @param adapter
	 *            适配器
	 * @param position
	 *            位置
	 */
	ModeItemClickListener(VoiceModePopup.ModeListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.popup.ime.performKeyFeedback();
		adapter.selectedIndex = position;
		adapter.popup.ime.setVoiceMode(position);
		adapter.popup.modeList.setVisibility(View.GONE);
		adapter.popup.refreshState();
	}
}
