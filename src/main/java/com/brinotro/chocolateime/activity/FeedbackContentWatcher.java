/*
 * Caps the feedback body field at 150 characters. After each edit, if the captured text is longer
 * than 150, the excess is cut, the cursor reapplied and a limit toast naming 150 shown. No counter
 * is updated here.
 */
package com.brinotro.chocolateime.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class FeedbackContentWatcher implements TextWatcher {

        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        FeedbackContentWatcher(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Kept so afterTextChanged can compare its length against the 150 limit.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = activity.feedbackInput.getSelectionStart();
            selectionEnd = activity.feedbackInput.getSelectionEnd();

            if (lastText.length() > 150) {
                // Removes characters from index 150 onward, so a paste that reaches 170 characters
                // is trimmed by 20.
                s.delete(150, lastText.length());
                // The cursor position read before setText is put back afterwards, because setText
                // replaces the whole content.
                int tempSelection = selectionStart;
                activity.feedbackInput.setText(s);
                activity.feedbackInput.setSelection(tempSelection);

                UiUtils.showToastBottom(activity, String.format(activity.getString(R.string.feedback_limmit),
                        150), Toast.LENGTH_SHORT);
            }
        }
        final FeedbackActivity activity;
    }
