/*
 * Click action that clears the more-settings badge flag read by SettingsAdapter and opens the
 * IME's more-settings screen; the popup itself closes through MenuItemClickListener.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class MoreSettingsListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    MoreSettingsListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        AppSettings.putBoolean("setting_more_new_flag", false);
        settingPopup.ime.showMoreSettings();
    }
}
