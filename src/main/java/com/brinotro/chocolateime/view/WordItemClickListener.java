/*
 * Handles a tap on an item in the custom word popup. The placeholder item closes the popup and
 * opens the add-word flow with a mode picked from the current tab. On tab 1, positions 0 and 1
 * commit the current date or time; any other item commits its own text.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.octopusime.R;

import java.util.Calendar;

class WordItemClickListener implements View.OnClickListener {
    final CustomWordPopup.WordAdapter adapter;
    final int position;

    WordItemClickListener(CustomWordPopup.WordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.popup.ime.notifyUserInteraction();
        String text = String.valueOf(this.adapter.getItem(this.position));
        // The placeholder item opens the add-word window for the current tab
        if (text.equals("-add-custom-word-flag-")) {
            adapter.popup.dismiss();
            // Tab 2 maps to mode 1 and tab 3 to mode 2; any other tab keeps mode 0.
            int mode = 0;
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
            // On tab 1 the first two items insert the current date and time
            if (adapter.popup.getTab() == 1) {
                // Reads the one character before the cursor to decide whether the date or time
                // needs a leading space.
                CharSequence charSequence = adapter.popup.ime.getCurrentInputConnection().getTextBeforeCursor(1, 0);
                boolean needPrefixSpace = false;
                if (charSequence != null && charSequence.length() == 1) {
                    // When the text is a plain String, the hashCode of a single character equals
                    // that character's code, and this is the value isWordChar receives.
                    needPrefixSpace = adapter.popup.isWordChar(charSequence.hashCode());
                }
                if (this.position == 0) {
                    // Calendar fields 1, 2 and 5 are year, month and day of month. The month is
                    // zero-based, so March gives 2 + 1 = 3.
                    text = String.format(adapter.popup.context.getResources().getString(R.string.standard_date),
                            Calendar.getInstance().get(1),
                            Calendar.getInstance().get(2) + 1,
                            Calendar.getInstance().get(5));
                    if (needPrefixSpace) {
                        text = " " + text;
                    }
                } else if (this.position == 1) {
                    // Calendar fields 11 and 12 are hour of day (0–23) and minute.
                    text = String.format(adapter.popup.context.getResources().getString(R.string.standard_time),
                            Calendar.getInstance().get(11),
                            Calendar.getInstance().get(12));
                    if (needPrefixSpace) {
                        text = " " + text;
                    }
                }
            }
            // Other positions on tab 1, and every item on other tabs, are committed as their plain
            // item text.
            adapter.popup.ime.commitText((CharSequence) text);
        }
    }
}
