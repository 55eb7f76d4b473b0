/*
 * Handles a long press on a custom word item and always consumes it. Tab 0 commits the item text,
 * and tab 1 positions 0 and 1 commit the date or time with the same leading-space rule as a tap.
 * The placeholder opens the add-word flow, and any other item asks for delete confirmation.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.octopusime.R;

import java.util.Calendar;

class WordItemLongClickListener implements View.OnLongClickListener {
    final CustomWordPopup.WordAdapter adapter;
    final int position;

    WordItemLongClickListener(CustomWordPopup.WordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        int mode;
        if (adapter.popup.isShowing()) {
            // Clears the pressed background set on touch-down, which would otherwise stay until
            // the delayed reset after release.
            view.setBackgroundDrawable(null);
        }
        String text;
        if (adapter.popup.getTab() == 0) {
            text = String.valueOf(this.adapter.getItem(this.position));
            adapter.popup.ime.commitText((CharSequence) text);
        } else if (adapter.popup.getTab() == 1 && (this.position == 0 || this.position == 1)) {
            CharSequence charSequence = adapter.popup.ime.getCurrentInputConnection().getTextBeforeCursor(1, 0);
            boolean needPrefixSpace = false;
            if (charSequence != null && charSequence.length() == 1) {
                needPrefixSpace = adapter.popup.isWordChar(charSequence.hashCode());
            }
            if (this.position == 0) {
                text = String.format(adapter.popup.context.getResources().getString(R.string.standard_date),
                        Calendar.getInstance().get(1),
                        Calendar.getInstance().get(2) + 1,
                        Calendar.getInstance().get(5));
                if (needPrefixSpace) {
                    text = " " + text;
                }
                adapter.popup.ime.commitText((CharSequence) text);
            } else if (this.position == 1) {
                text = String.format(adapter.popup.context.getResources().getString(R.string.standard_time),
                        Calendar.getInstance().get(11),
                        Calendar.getInstance().get(12));
                if (needPrefixSpace) {
                    text = " " + text;
                }
                adapter.popup.ime.commitText((CharSequence) text);
            }
        } else if (String.valueOf(this.adapter.getItem(this.position)).equals("-add-custom-word-flag-")) {
            adapter.popup.dismiss();
            mode = 0;
            // Same tab-to-mode mapping as a tap: tab 2 gives mode 1, tab 3 gives mode 2, and any
            // other tab gives mode 0.
            switch (adapter.popup.getTab()) {
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 2;
                    break;
            }
            adapter.popup.ime.addCustomWord(mode, (String) "");
        } else {
            // Any other item on a tab other than 0 opens the delete confirmation for that word.
            adapter.popup.showDeleteConfirm(String.valueOf(this.adapter.getItem(this.position)));
        }
        return true;
    }
}
