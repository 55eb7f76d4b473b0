/*
 * Limits the contact field of the feedback form to 32 characters. After an edit it trims any
 * excess, reapplies the cursor and shows the limit toast with 32.
 */
package com.brinotro.chocolateime.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class FeedbackTitleWatcher implements TextWatcher {

        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        FeedbackTitleWatcher(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The pre-edit sequence whose length decides whether trimming happens.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = activity.contactInput.getSelectionStart();
            selectionEnd = activity.contactInput.getSelectionEnd();

            if (lastText.length() > 32) {
                // Cuts everything from index 32 on, so a 40-character paste is left with 32.
                s.delete(32, lastText.length());
                // The cursor recorded before setText is reapplied afterwards, because setText puts
                // the trimmed content in anew.
                int tempSelection = selectionStart;
                activity.contactInput.setText(s);
                activity.contactInput.setSelection(tempSelection);
                UiUtils.showToastBottom(activity, String.format(activity.getString(R.string.feedback_limmit),
                        32), Toast.LENGTH_SHORT);
            }
        }
        final FeedbackActivity activity;
    }
