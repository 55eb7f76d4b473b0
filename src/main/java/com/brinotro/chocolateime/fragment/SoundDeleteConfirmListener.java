/*
 * Confirms deletion of a downloaded sound. It closes the dialog and deletes the item's file. It
 * then leaves delete mode if no downloaded sounds remain, or otherwise redraws only the tapped
 * row's button.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.brinotro.chocolateime.account.Resource;

class SoundDeleteConfirmListener implements DialogInterface.OnClickListener {
	final SoundListFragment fragment;
	final View view;
	final Resource item;
	SoundDeleteConfirmListener(
			SoundListFragment parent, Resource item, View view) {
		fragment = parent;
		this.item = item;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.confirmDialog.dismiss();
		item.deleteFile();
		if (!fragment.adapter.hasDownloadedSound()) {
			fragment.adapter.setDeleteMode(false);
		} else {
			// The row's view holder is read from the view's tag, so the view passed in must carry
			// a SoundItemViewHolder tag.
			fragment.adapter.updateButton(
					(SoundListFragment.SoundItemViewHolder) view.getTag(),
					item);
		}
	}
}
