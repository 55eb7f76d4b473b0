/*
 * Radio-style handler that sets the owner's restoreSource to 1. It saves the value under
 * habit_restore and redraws both source icons to match.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.util2.AppSettings;

class ModeRestoreCloudCheckListener implements View.OnClickListener {
    final ThemeManager owner;
    final ImageView iconOne;
    final ImageView iconZero;

    ModeRestoreCloudCheckListener(ThemeManager owner, ImageView iconOne, ImageView iconZero) {
        this.owner = owner;
        this.iconOne = iconOne;
        this.iconZero = iconZero;
    }

    @Override
    public void onClick(View view) {
        // A tap while 1 is already chosen does nothing, so the setting is not rewritten.
        if (owner.restoreSource != 1) {
            owner.restoreSource = 1;
            AppSettings.putInt("habit_restore", owner.restoreSource);
            // Both icons are redrawn from the new value, giving iconOne the checked drawable and
            // iconZero the unchecked one.
            iconOne.setImageDrawable(owner.restoreSource == 1 ? owner.checkedDrawable : owner.uncheckedDrawable);
            iconZero.setImageDrawable(owner.restoreSource == 0 ? owner.checkedDrawable : owner.uncheckedDrawable);
        }
    }
}
