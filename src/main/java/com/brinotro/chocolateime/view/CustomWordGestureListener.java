/*
 * Handles gestures on an AddWordPopWindow. A single tap saves the owner's word as a custom phrase,
 * shows a success or already-exists toast, refreshes the IME session and dismisses the popup. A
 * leftward horizontal fling calls the owner's slide toggle. Any other fling just dismisses the
 * popup.
 */
package com.brinotro.chocolateime.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.edit.ImeSession;
import com.brinotro.chocolateime.util2.InputChecker;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class CustomWordGestureListener extends GestureDetector.SimpleOnGestureListener {
    final AddWordPopWindow owner;

    CustomWordGestureListener(AddWordPopWindow owner) {
        this.owner = owner;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        // The entry's content type is derived from the word itself; addPhrase returning false is
        // taken to mean the word is already stored.
        if (CustomPhraseStore.getInstance().addPhrase(
                new ProfileEntry(0, owner.word, InputChecker.checkContentType(owner.word)))) {
            UiUtils.showToastBottom(
                    owner.ime,
                    owner.ime.getString(R.string.add_custom_word_success, owner.word),
                    0);
        } else {
            UiUtils.showToastBottom(owner.ime,
                    owner.ime.getString(R.string.word_existed), 0);
        }

        // The refresh and dismiss run whether or not the phrase was added.
        ImeSession.getInstance().refresh();
        owner.dismiss();
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a fling that is more horizontal than vertical and moves left counts; for example vx
        // -900 and vy 300 toggles, while vx 900 dismisses.
        if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX < 0.0F) {
            owner.toggleSlide(false);
            return true;
        }

        owner.dismiss();
        return true;
    }
}
