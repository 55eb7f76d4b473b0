/*
 * Click handler for the GIF operation popup. When operationBtn1 is pressed on tab 0, the GIF at
 * pendingIndex is removed from the recent list and tab 0 is selected again to redraw it. The
 * operation popup is then dismissed, including after a thrown exception.
 */
package com.brinotro.chocolateime.view;

import android.util.Log;
import android.view.View;

import com.brinotro.chocolateime.RecentSymbols;
import com.brinotro.octopusime.R;

class CustomPhraseSaveListener implements View.OnClickListener {
    final EmojiPopupWindow owner;

    CustomPhraseSaveListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any exception is logged, and the popup is then closed as well.
        try {
            switch (v.getId()) {
                case R.id.operationBtn1:
                    if (owner.emojiSelector.getSelectedId() == 0) {
                        // The key joins the GIF name, an underscore and the adapter item; for
                        // example, name a and item b give a_b, which is removed under type 4.
                        String filePath = owner.gifAdapter.getGifName(owner.pendingIndex) + "_" + (String) owner.gifAdapter.getItem(owner.pendingIndex);
                        RecentSymbols.getInstance().removeItem(RecentSymbols.getInstance().buildKey(filePath, 4));
                        // Set before the reselection below, so the selection handling that it
                        // triggers can read the flag.
                        owner.suppressRefresh = true;
                        // Tab 0's own label is passed as the name. An empty item list makes get(0)
                        // throw, and the catch block then logs the exception.
                        owner.emojiSelector.notifySelected(0, owner.emojiSelector.getItems().get(0).toString());
                    }
                    break;
                default:
                    break;
            }
            if (owner.operationPopup != null) owner.operationPopup.dismiss();
        } catch (Exception e) {
            Log.e("CustomPhraseSaveListener", "Failed to remove item", e);
            if (owner.operationPopup != null) owner.operationPopup.dismiss();
        }
    }
}
