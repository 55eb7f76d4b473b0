/*
 * Click action that opens the IME's theme settings and then schedules the settings popup to close
 * 100 ms later.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ThemeOptionListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    ThemeOptionListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        settingPopup.ime.showThemeSettings();
        settingPopup.setAnimated(false);
    }
}
