/*
 * Applies a sound list load result to the fragment. On success it shows the list, hides the
 * loading view and fills the adapter. It may then start one more load, depending on the flags it
 * was built with.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import android.view.View;

class SoundListLoadCallback implements ProtocolRunner.ResultCallback {
    final SoundListFragment fragment;
    final boolean retry;
    final boolean silent;

    SoundListLoadCallback(SoundListFragment fragment, boolean retry, boolean silent) {
        this.fragment = fragment;
        this.retry = retry;
        this.silent = silent;
    }

    @Override
    public void onResult(int code, AppException exception) {
        boolean reload = false;
        if (code == 0) {
            this.fragment.listView.setVisibility(View.VISIBLE);
            this.fragment.loadingView.setVisibility(View.GONE);
            // The items come from the fragment's current loadTask, so that task must still be set
            // when this callback runs.
            this.fragment.adapter.replaceItems(this.fragment.loadTask.soundList);
            this.fragment.adapter.notifyDataSetChanged();
        }
        // reload depends only on the flags, not on the code. With retry true and silent false, a
        // second load runs after a success as well as after a failure, unless the code is 50000.
        if ((this.retry) && (!this.silent))
            reload = true;
        if ((reload) && (code != 50000)) {
            // loadTask is dropped before the next refresh starts, so the fragment no longer holds
            // the finished task.
            this.fragment.loadTask = null;
            this.fragment.refreshSounds(false, true);
        }
    }
}
