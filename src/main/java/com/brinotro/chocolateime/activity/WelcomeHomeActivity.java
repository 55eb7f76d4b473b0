/*
 * Two-step setup guide for the input method. Step one sends the user to the system input method
 * settings to enable it, step two opens the picker to select it, and finishing starts the settings
 * screen. refreshState redraws both steps from ChocolateIME.isImeEnabled and isImeSelected. It
 * runs on create, on restart and from an InputMethodChangeReceiver registered in onCreate and
 * removed in onDestroy. imeEnabledAtStart records whether setup was already complete at launch,
 * and it decides whether the screen closes at once.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class WelcomeHomeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout activateLayout;

    private RelativeLayout finishLayout;

    private LinearLayout secondStepLayout;

    private Button switchButton;

    private Button finishButton;

    private Button activateButton;

    private ImageView firstStepIcon;

    private ImageView secondStepIcon;

    private TextView firstStepText;

    private TextView secondStepText;

    private TextView infoText;

    private BroadcastReceiver imeReceiver;

    /**
     * True when the IME was both enabled and selected as the activity was created. The switch
     * button clears it, so a later selection goes through the preference checks instead of closing
     * at once.
     */
    private boolean imeEnabledAtStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_welcome_home);
        setupActionBarWithBack(true, false);

        bindViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        // Listens for the standard input-method-changed action and a second, non-standard action
        // string, so the receiver catches selection changes while the screen is open.
        filter.addAction("android.intent.action.INPUT_METHOD_ACTIVITE_CHANGED");
        // Read before refreshState first runs, so that first redraw already knows whether setup
        // was complete at launch.
        imeEnabledAtStart = ChocolateIME.isImeEnabled() && ChocolateIME.isImeSelected();
        imeReceiver = new InputMethodChangeReceiver(this);
        registerReceiver(imeReceiver, filter);
        refreshState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the system settings or the picker restarts this activity, so the steps
        // are redrawn here.
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imeReceiver);
        if (ChocolateIME.isImeEnabled() && ChocolateIME.isImeSelected()) {

            finish();
        }
    }

    /**
     * Handles three states. Not enabled: only step one's activate button shows. Enabled but not
     * selected: step one is marked done and step two's switch button shows. Enabled and selected:
     * both steps are marked done, and the screen either closes through finishSetup or shows the
     * finish button.
     */
    final void refreshState() {
        if (ChocolateIME.isImeEnabled()) {
            activateLayout.setVisibility(View.GONE);
            firstStepIcon.setVisibility(View.VISIBLE);

            activateButton.setEnabled(false);
            firstStepText.setEnabled(false);
            if (ChocolateIME.isImeSelected()) {
                // When setup was not complete at launch, any missing piece ends setup at once: an
                // absent input type key, an absent theme signature, an absent guide display flag,
                // or a recorded guide version below 1. For example, a stored version of 0 gives 0
                // < 1, so finishSetup runs; a version of 1 or more goes on to show the finish
                // button.
                if (!imeEnabledAtStart) {
                    if (!AppSettings.containsPreference("ch_input_type")
                            || !AppSettings.containsPreference("keyboard_theme_signature")) {
                        finishSetup();
                        return;
                    }

                    if (!AppSettings.containsPreference("guide_function_display")) {
                        finishSetup();
                        return;
                    }

                    // The guide version this code expects. Raising it sends every user whose
                    // recorded version is older straight to finishSetup.
                    final int currentGuideVersion = 1;
                    int recordedVersion = AppSettings.getInt("guide_function_display_version");
                    if (recordedVersion < currentGuideVersion) {
                        finishSetup();
                        return;
                    }

                }
                switchButton.setEnabled(false);
                secondStepLayout.setVisibility(View.GONE);

                finishButton.setEnabled(true);
                secondStepIcon.setVisibility(View.VISIBLE);
                secondStepText.setEnabled(false);

                infoText.setText(getString(R.string.isenable));

                // Setup was already complete at launch, so both steps get the
                // completed-but-disabled icon and the activity closes without waiting for the
                // finish button.
                if (imeEnabledAtStart) {
                    firstStepIcon.setImageResource(R.drawable.step_complete_disable);
                    secondStepIcon.setImageResource(R.drawable.step_complete_disable);
                    finishLayout.setVisibility(View.GONE);
                    finishSetup();
                } else {
                    finishLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Enabled but not selected: step two is offered and the finish button is hidden.
                infoText.setText(getString(R.string.isdiable));
                secondStepLayout.setVisibility(View.VISIBLE);

                secondStepText.setEnabled(true);
                switchButton.setEnabled(true);
                secondStepIcon.setVisibility(View.GONE);
                finishLayout.setVisibility(View.GONE);
            }
        } else {
            // Not enabled: step two stays hidden until step one is done.
            infoText.setText(getString(R.string.isdiable));
            secondStepLayout.setVisibility(View.GONE);

            activateButton.setEnabled(true);
            activateLayout.setVisibility(View.VISIBLE);
            firstStepText.setEnabled(true);
            finishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before refreshState, which writes to the fields set here.
     */
    private void bindViews() {
        RelativeLayout info = (RelativeLayout)findViewById(R.id.layout_info);
        info.setOnClickListener(this);

        activateLayout = (RelativeLayout)findViewById(R.id.layout_btn_activate);
        activateButton = (Button)findViewById(R.id.btn_activate);
        activateButton.setOnClickListener(this);

        switchButton = (Button)findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);

        finishButton = (Button)findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        firstStepIcon = (ImageView)findViewById(R.id.img_first_step_comp);
        secondStepIcon = (ImageView)findViewById(R.id.img_second_step_comp);
        infoText = (TextView)findViewById(R.id.txt_info);

        firstStepText = (TextView)findViewById(R.id.txt_first_step);
        secondStepText = (TextView)findViewById(R.id.txt_second_step);

        finishLayout = (RelativeLayout)findViewById(R.id.layout_btn_finish);
        secondStepLayout = (LinearLayout)findViewById(R.id.layout_second_step);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activate:
                // A toast names the IME to tick, then the system input method settings open. The
                // receiver or onRestart redraws the steps when the user returns.
                UiUtils.showToastBottom(this, getString(R.string.please_check)
                        + getString(R.string.english_ime_name), Toast.LENGTH_SHORT);
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);

                break;
            case R.id.btn_switch:
                // Clearing the flag makes a selection from the picker go through the preference
                // checks and the finish button, not the launch-time shortcut that closes at once.
                imeEnabledAtStart = false;
                UiUtils.showToast(this, getString(R.string.please_choose)
                        + getString(R.string.english_ime_name), Toast.LENGTH_SHORT, Gravity.BOTTOM,
                        0, 0);
                InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                m.showInputMethodPicker();
                break;
            case R.id.btn_finish:
                finishSetup();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the settings screen through startSettingActivity, closes this activity and applies
     * the closing transition. The finish button and each closing branch of refreshState go through
     * here.
     */
    private void finishSetup() {
        startSettingActivity(this, true);
        finish();
        applyTransition(false);
    }

}
