/*
 * Builds the settings list and registers a receiver for four broadcast actions for as long as the
 * activity exists. On every resume it reads the rows' checked states and new marks back from
 * stored settings, so changes made in child screens show on return. One onClick either names a
 * screen class to start or handles the row in place. A SettingHandler bound to this activity
 * drives the help row's hold countdown and reads and updates the tap fields here. onDestroy stops
 * the handler's pending tick before it unregisters the receiver.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.adapter.CloudInputAdapter;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.chocolateime.voice.VoiceInput;
import com.brinotro.octopusime.R;

import java.util.Arrays;

/**
 * The settings hub. Each row opens a settings screen, flips a stored flag or picks the voice
 * engine. Holding the help row for eight seconds unlocks the engineering mode row. Started with
 * the "show.splash" extra from the setup guide, it first opens the first-run screens that are
 * still due.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, set first in onCreate because SettingHandler and the voice dialog read
     * it.
     */
    Context context;
    /**
     * Message 1 on this handler reschedules itself each second until the countdown ends, so
     * onDestroy must remove it.
     */
    Handler handler;
    // Hold state of the help row, kept by SettingTouchListener and SettingHandler
    boolean touchHandled;
    long firstTapTime;
    /**
     * The number of ticks already counted. SettingHandler shows 8 minus this value and then
     * increments it, so the values 0 to 7 show 8 down to 1 second, and at 8 the ticking stops.
     */
    int tapCount;
    /**
     * The engineering mode line and row stay hidden unless AppSettings reports that mode on, and
     * this is checked again on each resume.
     */
    View engineeringModeLine;
    SettingsItemView engineeringModeItem;
    SettingsItemView helpAboutItem;
    CustomDialog voiceInputDialog;
    private SettingsItemView spellContinuouslyItem;
    private SettingsItemView disableNetworkItem;
    private TextView themeNewFlag;
    private TextView updateNewFlag;
    private BroadcastReceiver settingReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        context = this;
        handler = new SettingHandler(this);
        setupActionBarWithBack(true, false);
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.UPDATE_CLOUD_INPUT_SETTING");
        filter.addAction("android.intent.action.SKIN_THEME_SELECTION_CHANGED");
        filter.addAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
        filter.addAction(ACTION_RECREATE_ACTIVITY);
        settingReceiver = new SettingReceiver(this);
        // API 33 added the export flag. Marking the receiver not exported keeps broadcasts of
        // these actions from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(settingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(settingReceiver, filter);
        }

        // The extra defaults to false, so without it no first-run screen opens.
        if (getIntent().getBooleanExtra("show.splash", false)) {
            startFirstRun();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screens opened from here change what the rows show.
        refreshThemeNewFlag();
        refreshUpdateNewFlag();
        spellContinuouslyItem.setChecked(AppSettings.isPinyinSelectSpellContinuously());
        disableNetworkItem.setChecked(!LatinIME.isNetworkEnabled());
        boolean engineeringMode = AppSettings.isEngineeringModeStatus();
        engineeringModeLine.setVisibility(engineeringMode ? View.VISIBLE : View.GONE);
        engineeringModeItem.setVisibility(engineeringMode ? View.VISIBLE : View.GONE);
        if (engineeringMode) {
            // The summary is the string resource followed directly by the channel name, with no
            // separator added.
            engineeringModeItem.setSummary(getString(R.string.engineering_mode_summary) + UiUtils.getUmengChannel());
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending countdown tick so that it cannot show a toast after the activity is
        // gone. The receiver is then unregistered, once for its single registration in onCreate.
        handler.removeMessages(1);
        unregisterReceiver(settingReceiver);
        super.onDestroy();
    }

    private void initViews() {
        // All twelve rows share this activity as their click listener; a row id left out of this
        // array would never reach onClick.
        int[] rows = { R.id.bt_skin_theme_setting, R.id.bt_sound_setting, R.id.bt_input_setting, R.id.bt_voice_input,
                R.id.bt_pinyin_select_spell_continuously, R.id.bt_disable_network_function, R.id.bt_smart_sensitive_setting,
                R.id.bt_points_setting, R.id.bt_check_update_setting, R.id.bt_recovery_default_settings,
                R.id.bt_help_about, R.id.bt_engineering_mode };
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        spellContinuouslyItem = (SettingsItemView) findViewById(R.id.bt_pinyin_select_spell_continuously);
        disableNetworkItem = (SettingsItemView) findViewById(R.id.bt_disable_network_function);
        themeNewFlag = (TextView) findViewById(R.id.tv_theme_setting);
        updateNewFlag = (TextView) findViewById(R.id.tv_check_update_setting);
        engineeringModeLine = findViewById(R.id.bt_engineering_mode_line);
        engineeringModeItem = (SettingsItemView) findViewById(R.id.bt_engineering_mode);
        helpAboutItem = (SettingsItemView) findViewById(R.id.bt_help_about);
        // The help row also gets a touch listener, which drives the hold countdown through the
        // handler alongside the row's click.
        helpAboutItem.setOnTouchListener(new SettingTouchListener(this));
    }

    /**
     * The input type and theme are picked first; CNInputModeActivity then opens the feature guide
     * itself. Otherwise the guide opens alone while it has not been shown in its current version.
     */
    private void startFirstRun() {
        // Example: with ch_input_type stored but no keyboard_theme_signature, the mode screen
        // opens. With both stored and guide_function_display_version at 0, the guide opens. With
        // the guide flag stored and a version of 1 or more, nothing opens.
        if (!AppSettings.containsPreference("ch_input_type")
                || !AppSettings.containsPreference("keyboard_theme_signature")) {
            startActivity(new Intent(this, CNInputModeActivity.class));
        } else if (!AppSettings.containsPreference("guide_function_display")
                || AppSettings.getInt("guide_function_display_version") < 1) {
            startActivity(new Intent(this, GuideFunctionActivity.class));
        }
    }

    final void refreshThemeNewFlag() {
        // The mark stays hidden when the flag was never stored, because the default is false.
        themeNewFlag.setVisibility(AppSettings.getBoolean(AppSettings.themeSettingEntryNewFlag, false)
                ? View.VISIBLE : View.GONE);
    }

    final void refreshUpdateNewFlag() {
        updateNewFlag.setVisibility(AppSettings.getBoolean(AppSettings.checkUpdateSettingEntryNewFlag, false)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * The list order is the voice engine's mode, which VoiceInputItemClickListener stores.
     */
    private void showVoiceInputDialog() {
        // Inflated with no parent, the list becomes the whole content of the dialog.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.list_view, null);
        listView.setOnItemClickListener(new VoiceInputItemClickListener(this));
        CloudInputAdapter adapter = new CloudInputAdapter(context, Arrays.asList(VoiceInput.ENGINE_NAMES));
        adapter.setHighlightPosition(VoiceInput.getInstance().getMode());
        listView.setOnScrollListener(new SettingScrollListener(this));
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        listView.setDividerHeight(1);
        // Each click builds a new dialog and stores it in the field, so the field holds the most
        // recent one.
        voiceInputDialog = new CustomDialog(context);
        voiceInputDialog.setTitle(R.string.voice_title);
        voiceInputDialog.setContentView(listView);
        voiceInputDialog.setNegativeButton(R.string.cancel, new SettingDismissListener(this));
        voiceInputDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the voice row, the two toggle rows and any unknown id, so none of them
        // starts a screen.
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.bt_skin_theme_setting:
                screen = ThemeSelectionActivity.class;
                break;
            case R.id.bt_sound_setting:
                screen = SoundSettingActivity.class;
                break;
            case R.id.bt_input_setting:
                screen = InputSettingsActivity.class;
                break;
            case R.id.bt_voice_input:
                showVoiceInputDialog();
                break;
            case R.id.bt_pinyin_select_spell_continuously:
                // The new value comes from the row's shown state, which onResume keeps in step
                // with the stored setting.
                boolean active = spellContinuouslyItem.isChecked();
                spellContinuouslyItem.setChecked(!active);
                AppSettings.setPinyinSelectSpellContinuously(!active);
                break;
            case R.id.bt_disable_network_function:
                // The row is checked while the network functions are off.
                boolean disabled = !disableNetworkItem.isChecked();
                disableNetworkItem.setChecked(disabled);
                LatinIME.setNetworkEnabled(!disabled);
                break;
            case R.id.bt_smart_sensitive_setting:
                screen = SmartSensitiveActivity.class;
                break;
            case R.id.bt_points_setting:
                screen = OctopusActivity.class;
                break;
            case R.id.bt_check_update_setting:
                screen = HotwordUpdateActivity.class;
                break;
            case R.id.bt_recovery_default_settings:
                screen = RecoverySettingsActivity.class;
                break;
            case R.id.bt_help_about:
                screen = UserHelpActivity.class;
                break;
            case R.id.bt_engineering_mode:
                screen = EngineeringModeActivity.class;
                break;
        }
        if (screen != null) {
            startActivity(new Intent(context, screen));
        }
    }
}
