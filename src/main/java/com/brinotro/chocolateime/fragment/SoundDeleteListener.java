/*
 * Dialog button handler bound to one sound resource; a click starts the fragment's purchase flow
 * for that resource.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

import com.brinotro.chocolateime.account.Resource;

class SoundDeleteListener implements DialogInterface.OnClickListener {
	final SoundListFragment fragment;
	final Resource item;
	SoundDeleteListener(SoundListFragment parent, Resource item) {
		fragment = parent;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.purchaseSound(item);
	}
}
