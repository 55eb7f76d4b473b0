/*
 * Click action that clears the private-phrase badge flag, opens the IME's private phrase screen,
 * and schedules the popup's dismissal 100 ms later through setAnimated(false).
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class PrivatePhraseListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    PrivatePhraseListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        AppSettings.putBoolean("private_word_entry_new_flag", false);
        settingPopup.ime.showPrivatePhrase();
        settingPopup.setAnimated(false);
    }
}
