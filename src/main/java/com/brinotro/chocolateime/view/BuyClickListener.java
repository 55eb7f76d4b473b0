/*
 * Positive button of the buy dialog: confirming calls ThemeSelectionPopup2.purchaseTheme, which
 * sends the purchase request.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class BuyClickListener implements android.content.DialogInterface.OnClickListener {

    final ThemeSelectionPopup2 popup;

    BuyClickListener(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        popup.purchaseTheme();
    }
}
