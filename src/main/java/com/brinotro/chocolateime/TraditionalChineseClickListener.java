/*
 * Click flips the stored traditional Chinese input switcher status, passes the new state to
 * Engine.setNeedTransSc2TcNative, shows a bottom toast and updates the second level menu width.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class TraditionalChineseClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    TraditionalChineseClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            // on holds the state before the click, so the engine and setting get !on while the
            // toast shows the off hint when on was true.
            boolean on = AppSettings.isTcInputSwitcherStatus();
            Engine.setNeedTransSc2TcNative(!on);
            AppSettings.setTcInputSwitcherStatus(!on);
            UiUtils.showToastBottom(this.container.context, this.container.context.getString(on ? R.string.common_setting_TC_input_switcher_off_hint : R.string.common_setting_TC_input_switcher_on_hint), 0);
            this.container.updateSecondLevelMenuWidth();
        }
    }
}
