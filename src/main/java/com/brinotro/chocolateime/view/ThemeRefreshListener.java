/*
 * ThemeManager callback that rebuilds the settings tiles when a theme change is confirmed,
 * refreshing their icons and toggle states.
 */
package com.brinotro.chocolateime.view;

class ThemeRefreshListener implements ThemeManager.Callback
{
    final CommonSettingPopup settingPopup;

    ThemeRefreshListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onConfirm()
    {
        settingPopup.adapter.notifyDataSetChanged();
    }
}
