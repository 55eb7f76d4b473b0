/*
 * Keeps the custom-word input at 150 characters. After each change it shows the current length
 * against 150 in the counter view. Past the limit it cuts the excess, reapplies the cursor and
 * shows a limit toast.
 */
package com.brinotro.chocolateime.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class CustomWordLengthWatcher implements TextWatcher {

        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        CustomWordLengthWatcher(CustomWordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Stores the sequence seen before the edit. afterTextChanged reads its length for both
            // the counter and the limit check.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = activity.inputEdit.getSelectionStart();
            selectionEnd = activity.inputEdit.getSelectionEnd();
            int textLength = lastText.length();
            activity.countText.setText(activity.getString(R.string.custom_word_length, textLength,
                    150));
            if (lastText.length() > 150) {
                // Deletes from index 150 to the end, so a 160-character text loses its last 10
                // characters.
                s.delete(150, lastText.length());
                // The selection start is read before setText and reapplied afterwards, because
                // setText replaces the whole content.
                int tempSelection = selectionStart;
                activity.inputEdit.setText(s);
                activity.inputEdit.setSelection(tempSelection);

                UiUtils.showToastBottom(activity, String.format(activity.getString(R.string.feedback_limmit),
                        150), Toast.LENGTH_SHORT);
            }
        }

        final CustomWordActivity activity;
    }
