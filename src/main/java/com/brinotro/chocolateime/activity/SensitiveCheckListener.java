/*
 * Checkbox handler that passes the new checked state straight to SceneWordManager.toggleReceiver,
 * so the switch in SceneSensitiveActivity turns that manager's receiver on or off.
 */
package com.brinotro.chocolateime.activity;

import android.widget.CompoundButton;

import com.brinotro.chocolateime.cloudword.SceneWordManager;

class SensitiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SceneSensitiveActivity activity;

    SensitiveCheckListener(SceneSensitiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
        SceneWordManager.getInstance().toggleReceiver(flag);
    }
}
