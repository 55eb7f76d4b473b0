/*
 * Click action for the sound tile: opens the music dialog through the popup's shared ThemeManager.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ColorResetListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    ColorResetListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        settingPopup.themeManager.showMusicDialog();
    }
}
