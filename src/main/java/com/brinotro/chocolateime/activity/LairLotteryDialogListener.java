/*
 * Handles the lottery popup menu: item id 0 shares, id 1 opens the picker with false, and any
 * other id does nothing.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.view.ActionPopupMenu;

class LairLotteryDialogListener implements ActionPopupMenu.OnMenuItemClickListener {
    final LairLotteryDetailActivity activity;

    LairLotteryDialogListener(LairLotteryDetailActivity activity) {
        this.activity = activity;
    }

    public void onMenuItemClick(ActionPopupMenu.MenuItem2 item) {
        switch(item.getId()) {
            case 0:
                this.activity.share();
                break;
            case 1:
                this.activity.showPicker(false);
        }

    }
}
