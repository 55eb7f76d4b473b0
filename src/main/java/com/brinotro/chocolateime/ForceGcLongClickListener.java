/*
 * Long-press handler that runs UiUtils.runGarbageCollector and then shows a short toast at the
 * bottom, using the candidate view's context.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;

class ForceGcLongClickListener implements View.OnLongClickListener {
    final CandidateView candidateView;

    ForceGcLongClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onLongClick(View v) {
        UiUtils.runGarbageCollector();
        UiUtils.showToastBottom(candidateView.mContext,
                "Force to call GC.", Toast.LENGTH_SHORT);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
