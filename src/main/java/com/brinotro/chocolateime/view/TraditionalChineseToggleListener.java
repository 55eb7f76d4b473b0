/*
 * Click action that flips the traditional Chinese conversion switch in both the native engine and
 * the stored settings, shows a toast for the new state, notifies the ThemeManager callbacks and
 * dismisses the popup at once.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class TraditionalChineseToggleListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    TraditionalChineseToggleListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        boolean isStatus = AppSettings.isTcInputSwitcherStatus();
        Engine.setNeedTransSc2TcNative(!isStatus);
        AppSettings.setTcInputSwitcherStatus(!isStatus);
        
        // isStatus holds the old value, so an old true picks the off hint because the switch has
        // just turned off.
        int displayInfoResId = isStatus ? R.string.common_setting_TC_input_switcher_off_hint
        		:R.string.common_setting_TC_input_switcher_on_hint ;
        String displayInfo = settingPopup.context.getString(displayInfoResId) ;
        UiUtils.showToastBottom(settingPopup.context,displayInfo,Toast.LENGTH_SHORT) ;
        settingPopup.themeManager.notifyCallbacks();
        settingPopup.dismiss();
    }
}
