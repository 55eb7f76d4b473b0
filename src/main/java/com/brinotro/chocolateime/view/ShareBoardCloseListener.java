/*
 * Click listener that closes its share board with done set to false.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ShareBoardCloseListener implements View.OnClickListener {
    final ShareBoardPopup shareBoard;

    ShareBoardCloseListener(ShareBoardPopup shareBoard) {
        this.shareBoard = shareBoard;
    }

    public void onClick(View v) {
        shareBoard.close2();
    }
}
