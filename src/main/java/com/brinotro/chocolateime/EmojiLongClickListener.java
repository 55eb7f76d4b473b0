/*
 * Long press shows tooltip 2 and consumes the event; it returns false without a tooltip when the
 * container takes a back action or input is restricted outside special mode 3.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.activity.GeekModeSpecialSettingsActivity;

class EmojiLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer container;

    EmojiLongClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.container.handleBackKey()) {
            return false;
        }
        if (GeekModeSpecialSettingsActivity.getSpecialMode() != 3 && this.container.inputService.isRestrictedInput(false)) {
            return false;
        }
        this.container.showToolTip(v, 2);
        return true;
    }
}
