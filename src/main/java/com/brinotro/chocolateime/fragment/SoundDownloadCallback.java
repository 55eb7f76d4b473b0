/*
 * Receives the end of a sound download for the sound list.
 */
package com.brinotro.chocolateime.fragment;

import android.widget.Toast;

import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.octopusime.R;

class SoundDownloadCallback implements Resource.LoadCallback {

    final SoundListFragment fragment;

    SoundDownloadCallback(SoundListFragment parent) {
    	fragment = parent;
	}

	@Override
	public void onResult(int code, AppException wrapper, Resource resource) {
    	// The downloading id is cleared first, even when the activity is gone, so no sound stays
    	// marked as downloading.
    	fragment.downloadingId = null;
        if (fragment.isActivityAlive()) {
        	fragment.adapter.notifyDataSetChanged();
            // Codes 0 and 50000 both end without a message; any other code shows a short failure
            // toast.
            if (code != 0 && code != 50000) {
            	fragment.showToast(R.string.sound_selection_download_failed_text, Toast.LENGTH_SHORT);
            }
        }
	}}
