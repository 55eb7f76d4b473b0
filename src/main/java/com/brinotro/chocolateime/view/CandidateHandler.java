/*
 * Runs messages for an EmojiPopupWindow and dispatches them on msg.what. Message 0 marks a GIF as
 * loaded and refreshes the GIF grid. Messages 1 to 3 open the auto-download dialog, show the add
 * tip or notify the input method, and any other value is ignored.
 */
package com.brinotro.chocolateime.view;

import android.os.Handler;
import android.os.Message;

class CandidateHandler extends Handler {
    final EmojiPopupWindow owner;

    CandidateHandler(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // With no GIF adapter yet, message 0 is dropped and its path is not recorded in
                // loadedGifs.
                if (owner.gifAdapter != null) {
                    String imgPath = String.valueOf(msg.obj);
                    owner.loadedGifs.put(imgPath, true);
                    owner.gifAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                owner.showAutoDownloadDialog();
                break;
            case 2:
                owner.showAddTip();
                break;
            case 3:
                owner.ime.onEmojiPopupMessage();
                break;
            default:
                break;
        }
    }
}
