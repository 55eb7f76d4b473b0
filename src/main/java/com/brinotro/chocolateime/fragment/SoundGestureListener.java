/*
 * Interprets touch gestures on the sound grid. onDown records the touched position and item, and
 * the later tap callbacks act on those saved values. A repeat press on the already-touched sound
 * can replay it at once. A single or double tap opens a delete dialog in delete mode, a buy dialog
 * or a download for a remote paid sound, or otherwise selects the sound. A long press toggles
 * delete mode, but only in paid mode.
 */
package com.brinotro.chocolateime.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

class SoundGestureListener extends GestureDetector.SimpleOnGestureListener {
	int pressedPosition;
	Resource pressedItem;
	final SoundListFragment fragment;

	SoundGestureListener(SoundListFragment soundListFragment) {
		fragment = soundListFragment;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The position and item set here are what onSingleTapConfirmed acts on, so a tap refers to
		// the item under the initial down event.
		pressedPosition = fragment.listView.pointToPosition(
				(int) e.getX(), (int) e.getY());
		if (pressedPosition == GridView.INVALID_POSITION) {
			return false;
		}
		pressedItem = fragment.adapter.getItem(pressedPosition);
		// Missing items and label items ignore the gesture.
		if (pressedItem == null || pressedItem instanceof SoundListFragment.LabelSoundItem) {
			return false;
		}
		if (pressedPosition == fragment.touchedPosition) {
			Logger.debug("play in onDown() " 
					+ pressedPosition + ", "
					+ fragment.touchedPosition);
			// A replay happens only outside delete mode, while fragment.busy is set, and for a
			// sound that is not for sale, is local or is already available. Handler message 1 is
			// removed and posted again 2000 ms later, so each repeat press restarts that delay.
			if (!fragment.adapter.isDeleteMode() && fragment.busy
					&& (!pressedItem.isForSale2()
							|| pressedItem.isLocal() || pressedItem.isAvailable())) {
				fragment.handler.removeMessages(1);
				fragment.finishDownload(pressedItem);
				fragment.handler.sendEmptyMessageDelayed(
						1, 2000L);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (!fragment.isPaidMode()) {
			return;
		}
		if (!fragment.adapter.hasDownloadedSound()) {
			fragment.showToast(R.string.sound_selection_nothing_to_delete, Toast.LENGTH_LONG);
		} else {
			fragment.adapter.setDeleteMode(!fragment.adapter.isDeleteMode());
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return onSingleTapConfirmed(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The saved position is checked against the current count because the list can change
		// between the down event and the tap.
		if (pressedPosition != GridView.INVALID_POSITION
				&& pressedPosition < fragment.adapter.getCount()
				&& pressedItem != null
				&& !(pressedItem instanceof SoundListFragment.LabelSoundItem)) {
			View container = fragment.getItemViewAt(pressedPosition, fragment.listView);
			if (container == null) {
				return false;
			}
			if (fragment.adapter.isDeleteMode()) {
				// 删除模式, 单击删除对应按钮。
				fragment.showDeleteDialog(container, pressedItem);
				return true;
			}
			if (pressedItem.isForSale2()
					&& !pressedItem.isLocal()
					&& !pressedItem.isAvailable()) {
				// 不是删除模式，但点下的音效是远程且付费的
				if (pressedItem.needBuy()) {
					fragment.showBuyDialog(pressedItem);
				} else {
					fragment.startDownload(container, pressedItem);
				}
			} else {
				// Tapping the sound that is already selected does nothing here; a repeat press is
				// handled in onDown instead.
				if (fragment.touchedPosition != pressedPosition) {
					fragment.finishDownload(pressedItem);
					fragment.touchedPosition = pressedPosition;
				}
			}
			return true;
		}
		return false;
	}
};
