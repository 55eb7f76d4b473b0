/*
 * Dialog button handler that sets running and loadingChunked to false on the PinyinAnalyser it was
 * built with, and changes nothing else.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ResetFlagsClickListener implements DialogInterface.OnClickListener {
    final PinyinAnalyser owner;

    ResetFlagsClickListener(PinyinAnalyser owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.running = false;
        this.owner.loadingChunked = false;
    }
}
