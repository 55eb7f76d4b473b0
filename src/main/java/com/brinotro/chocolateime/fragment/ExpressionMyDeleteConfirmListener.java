/*
 * Confirm button handler that deletes the selected saved GIFs through GifManager.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.chocolateime.GifManager;

class ExpressionMyDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ExpressionMyFragment fragment;

    ExpressionMyDeleteConfirmListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GifManager.getInstance().removeGifs(fragment.selectedUrls);
        // The selection is cleared after the removal. The SYNCH_GIF_INFO broadcast then reaches
        // registered receivers so they can reload the list.
        fragment.selectedUrls.clear();
        GifManager.broadcastManager.sendBroadcast(new Intent(
                "android.intent.action.SYNCH_GIF_INFO"));
    }
}
