/*
 * Confirm handler that asks SceneWordManager for words about the input method's current scene. It
 * checks for a network connection and an input method service first, then the scene-sensitive
 * setting. Each failed check ends in a bottom toast and no request is made.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class FindSceneWordsOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    FindSceneWordsOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetworkState.isConnected() || owner.latinIme == null) {
            UiUtils.showToastBottom(this.owner.context, this.owner.context.getString(R.string.web_error), 0);
        } else if (AppSettings.isSceneSensitiveActive()) {
            // Location providers start before either request, so the scene lookup can use a fresh
            // position.
            LocationService.getInstance().startProviders();
            SceneWordManager sceneWordManager = SceneWordManager.getInstance();
            // Only the first requestScene argument differs between the branches: 1 while the
            // manager is enabled and 2 while it is not.
            if (sceneWordManager.isEnabled()) {
                sceneWordManager.requestScene(1, owner.latinIme.getCurrentScene());
            } else {
                sceneWordManager.requestScene(2, owner.latinIme.getCurrentScene());
            }
        } else {
            UiUtils.showToastBottom(this.owner.context, this.owner.context.getString(R.string.scene_sensitive_is_off), 0);
        }
    }
}
