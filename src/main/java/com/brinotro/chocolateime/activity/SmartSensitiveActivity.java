/*
 * A settings screen with three rows: scene, app and key-press rhythm. onCreate binds the rows, and
 * onResume reloads the rhythm check state and the scene summary from AppSettings, so changes made
 * on the scene screen appear when the user comes back. The scene row opens SceneSensitiveActivity.
 * It shows a dialog instead when LatinIME.needForceUpdate is set, and a hint instead when the
 * network is off. The app and rhythm rows flip their check state and store it in AppSettings.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

public class SmartSensitiveActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private CustomDialog dialog;
    private SettingsItemView sceneItem;
    private SettingsItemView rhythmItem;
    private SettingsItemView appItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_sensitive);
        setupActionBar();

        context = this;

        sceneItem = (SettingsItemView) findViewById(R.id.res_scene_sensitive);
        sceneItem.setOnClickListener(this);

        appItem = (SettingsItemView) findViewById(R.id.res_app_sensitive);
        appItem.setOnClickListener(this);
        // The app row's state is read only once, here; the rhythm row and scene summary are read
        // again in every onResume.
        appItem.setChecked(AppSettings.isAppSensitiveOn());

        rhythmItem = (SettingsItemView) findViewById(R.id.res_key_press_rhythm);
        rhythmItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the same preference key that onClick writes. It defaults to false when nothing
        // has been stored yet.
        rhythmItem.setChecked(AppSettings.getBoolean("key_press_rhythm_sensitive", false));
        if (sceneItem != null) {
            // The scene status is changed on SceneSensitiveActivity, so the summary is rebuilt on
            // every resume to show the value after returning from it.
            sceneItem.setSummary(sceneSummary( AppSettings.isSceneSensitiveStatus()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.res_scene_sensitive:
                // The forced-update check is tested before the network check, so with both
                // conditions true the user sees only the update dialog.
                if (LatinIME.needForceUpdate == true) {
                    dialog = new CustomDialog(context);
                    dialog.setTitle(R.string.cloud_input_title);
                    dialog.showMessageRes(R.string.alert_force_update_version);
                    dialog.setPositiveButton(R.string.ok, new SmartSensitiveDismissListener(
                            this));
                    dialog.show();
                } else {
                    // With the network off, the method returns before building the intent, so no
                    // screen is opened.
                    if (!LatinIME.isNetworkEnabled()) {
                        LatinIME.showMessage(context, null, null,
                                getString(R.string.enable_network_function_hint), 0);
                        return;
                    }
                    Intent intent = new Intent(context, SceneSensitiveActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.res_app_sensitive:
                // The app row stores the flipped value first and then updates the view. The rhythm
                // row below flips the view first and saves what it shows. Both orders leave the
                // view and the stored value equal.
                boolean isAppOpen = appItem.isChecked();
                AppSettings.setAppSensitiveOn(!isAppOpen);
                appItem.setChecked(!isAppOpen);
                break;
            case R.id.res_key_press_rhythm:
                rhythmItem.setChecked(!rhythmItem.isChecked());
                AppSettings.putBoolean("key_press_rhythm_sensitive", rhythmItem.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Maps the boolean status to the "on" or "off" summary string resource.
     */
    private String sceneSummary(boolean isOpen) {
        return getString(isOpen ? R.string.scene_sensitive_on : R.string.scene_sensitive_off);
    }

}
