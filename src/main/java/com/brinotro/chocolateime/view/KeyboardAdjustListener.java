/*
 * Click action that asks the IME to adjust the keyboard with its current adjustment parameter,
 * then schedules the popup's dismissal 100 ms later.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class KeyboardAdjustListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    KeyboardAdjustListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        settingPopup.ime.adjustKeyboard(settingPopup.ime.getKeyboardAdjustParam());
        settingPopup.setAnimated(false);
    }
}
