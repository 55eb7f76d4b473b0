/*
 * Routes taps in the background picker grid. Position 0 opens the camera and position 1 opens the
 * gallery. Any other position selects that adapter item as the keyboard background.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.background.Background;

class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
	final ThemeCustomizeBackgroundFragment fragment;
	BackgroundItemClickListener(ThemeCustomizeBackgroundFragment parent) {
		fragment = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// 第一个固定为「拍照」
			fragment.launchCamera();
		} else if (position == 1) {
			// 第二个固定为「从相册选择」
			fragment.pickFromGallery();
		} else {
			// 前面两个预留的特殊项目以外的背景选择器，使用从 2 开始的值进行标记。
			fragment.backgroundDrawable = (Background) fragment.adapter.getItem(position);
			// Stores the chosen background on the host under the customization key, then refreshes
			// the grid so the selection redraws.
			fragment.host.putValue(
					"theme.customize.keyboard.background.drawable", 
					fragment.backgroundDrawable);
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
