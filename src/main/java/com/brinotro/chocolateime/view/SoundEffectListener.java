/*
 * Click action that toggles the IME's night mode and rebuilds the tiles so the night-mode tile
 * shows its new state.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SoundEffectListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    SoundEffectListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        settingPopup.ime.toggleNightMode();
        settingPopup.adapter.notifyDataSetChanged();
    }
}
