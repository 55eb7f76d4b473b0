/*
 * When the attached popup closes, the view held in pendingView is deselected and its background is
 * cleared. If no view is recorded, nothing changes.
 */
package com.brinotro.chocolateime.view;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final EmojiPopupWindow owner;

    PopupDismissListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (owner.pendingView != null) {
            owner.pendingView.setSelected(false);
            owner.pendingView.setBackgroundDrawable(null);
        }
    }
}
