/*
 * Hosts debug switches and tools behind a master engineering-mode toggle. onCreate binds each
 * SettingsItemView and routes their clicks to onClick, and refreshStates copies stored flags from
 * AppSettings and PushManager into the checked states. Most toggles read the view's checked state,
 * set the opposite and persist that same opposite value. The heap dump runs in steps:
 * showHprofDialog asks for confirmation; showHprofProgress shows a progress dialog and posts
 * MSG_START_DUMP one second later; EngineeringHandler then starts workerTask on a new thread; a
 * MSG_SHOW_RESULT message carries the text that showHprofResult displays.
 */
package com.brinotro.chocolateime.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.net.request.ShopRequest;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.update.PushManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.chocolateime.view.ShowOnlyPopup;
import com.brinotro.octopusime.R;

/**
 * engineering options
 */
public class EngineeringModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for EngineeringHandler. MSG_SHOW_RESULT needs a non-null obj whose toString is
     * the text to show; MSG_START_DUMP launches workerTask.
     */
    private static final int MSG_SHOW_RESULT = 0;
    private static final int MSG_START_DUMP = 1;
    private SettingsItemView openEngineeringItem;
    private SettingsItemView memoryStatusItem;
    private SettingsItemView localInfoItem;
    private SettingsItemView hprofItem;
    SettingsItemView lairHostItem;
    private SettingsItemView wordsCountItem;
    private SettingsItemView sceneItem;
    private SettingsItemView clearCountItem;
    private SettingsItemView writeCountItem;
    private SettingsItemView pushItem;
    private SettingsItemView deviceTokenItem;
    private Context context;
    Resources resources;
    /**
     * Created during construction, so it is tied to the looper of the thread that builds the
     * activity, and its messages are handled there, where showHprofResult can update the dialog.
     */
    EngineeringHandler handler = new EngineeringHandler();
    /**
     * Built with this activity; each MSG_START_DUMP runs it on a new Thread, not on the handler's
     * thread.
     */
    Runnable workerTask = new HprofDumpTask(this);
    /**
     * The dialog currently shown by the hprof flow; showHprofProgress and showHprofResult dismiss
     * it before replacing it, so both expect it to be set already.
     */
    private CustomDialog dialog;
    /**
     * Created on first use by showLairHostPopup and reused afterwards.
     */
    private LairHostPopup lairHostPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineering_mode);
        context = EngineeringModeActivity.this;
        resources = context.getResources();
        setupActionBar();
        bindViews();
        refreshStates();
    }

    private void bindViews() {
        openEngineeringItem = (SettingsItemView) findViewById(R.id.rel_open_engineering_mode);
        memoryStatusItem = (SettingsItemView) findViewById(R.id.rel_display_memory_status_info);
        localInfoItem = (SettingsItemView) findViewById(R.id.rel_display_local_info);
        hprofItem = (SettingsItemView) findViewById(R.id.rel_general_hprof_file);
        sceneItem = (SettingsItemView) findViewById(R.id.rel_scene_import_export);
        wordsCountItem = (SettingsItemView) findViewById(R.id.rel_display_input_words_count);
        clearCountItem = (SettingsItemView) findViewById(R.id.rel_clear_input_count_shared);
        writeCountItem = (SettingsItemView) findViewById(R.id.rel_write_default_input_count);
        pushItem = (SettingsItemView) findViewById(R.id.rel_enable_push_message);
        deviceTokenItem = (SettingsItemView) findViewById(R.id.rel_display_push_message_device_token);

        openEngineeringItem.setOnClickListener(this);
        memoryStatusItem.setOnClickListener(this);
        hprofItem.setOnClickListener(this);
        localInfoItem.setOnClickListener(this);
        sceneItem.setOnClickListener(this);
        wordsCountItem.setOnClickListener(this);
        clearCountItem.setOnClickListener(this);
        writeCountItem.setOnClickListener(this);
        pushItem.setOnClickListener(this);
        deviceTokenItem.setOnClickListener(this);

        // The host item is shown only in DBG and ALPHA builds. Other builds hide it and never
        // attach the click listener, so rel_set_lair_host cannot reach onClick there.
        lairHostItem = (SettingsItemView) findViewById(R.id.rel_set_lair_host);
        if (AppConfig.buildType == AppConfig.BuildType.DBG || AppConfig.buildType == AppConfig.BuildType.ALPHA) {
            lairHostItem.setSummary(ShopRequest.getCurrentBaseUrl());
            lairHostItem.setOnClickListener(this);
        } else {
            lairHostItem.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the views in line with stored settings; the dependent debug items are enabled only
     * when engineering mode is on, the same rule the master toggle applies on click.
     */
    private void refreshStates() {
        openEngineeringItem.setChecked(AppSettings.isEngineeringModeStatus());
        setDebugItemsEnabled(AppSettings.isEngineeringModeStatus());
        memoryStatusItem.setChecked(AppSettings.isDisplayMemoryStatusInfo());
        wordsCountItem.setChecked(AppSettings.isDisplayInputWordsCount());
        sceneItem.setTitle(R.string.scene_import_export);
        // The push switch shows the actual registration state, not a stored flag.
        pushItem.setChecked(PushManager.getInstance(null).isRegistered());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rel_open_engineering_mode:
                {
                    // Flips the view, persists the same new value, then enables or disables the
                    // dependent items to match.
                    boolean open = openEngineeringItem.isChecked();
                    openEngineeringItem.setChecked(!open);
                    AppSettings.setEngineeringModeStatus(!open);
                    setDebugItemsEnabled(!open);
                    break;
                }
            case R.id.rel_display_memory_status_info:
                {
                    boolean display = memoryStatusItem.isChecked();
                    memoryStatusItem.setChecked(!display);
                    AppSettings.setDisplayMemoryStatusInfo(!display);
                    break;
                }
            case R.id.rel_display_local_info:
                {
                    // Values are joined by string concatenation, so a null Float or grid id prints
                    // as the text null; a null address is turned into the same text explicitly.
                    Float longitude = LocationService.getInstance().getLongitude();
                    Float latitude = LocationService.getInstance().getLatitude();
                    String gridId = LocationService.getInstance().getCurrentKey();
                    String addr = LocationService.getInstance().getAddress();
                    addr = addr == null ? "null" : addr;
                    String info = "Location service: " + LocationService.getInstance().getServiceName() + "\nlongitude: " + longitude + "\nlatitude: " + latitude + "\ngrid id: " + gridId + "\naddr: " + addr;
                    LatinIME.showMessageDialog(context, null, null, info, 0);
                    break;
                }
            // Only opens the confirmation; the dump is posted later, by showHprofProgress.
            case R.id.rel_general_hprof_file:
                showHprofDialog();
                break;

            case R.id.rel_display_input_words_count:
                {
                    boolean display = wordsCountItem.isChecked();
                    wordsCountItem.setChecked(!display);
                    AppSettings.setDisplayInputWordsCount(!display);
                    break;
                }
            case R.id.rel_scene_import_export:
                Intent importExport = new Intent(EngineeringModeActivity.this, SceneImportExportActivity.class);
                startActivity(importExport);
                break;
            case R.id.rel_set_lair_host:
                showLairHostPopup();
                break;
            // The clear and seed input-count items, like the two push items, are not in
            // setDebugItemsEnabled, so they stay usable with engineering mode off.
            case R.id.rel_clear_input_count_shared:
                InputCounter.clearPrefs();
                break;
            case R.id.rel_write_default_input_count:
                InputCounter.seedTestData();
                break;
            case R.id.rel_enable_push_message:
                {
                    // Reads registration from PushManager rather than from the view, so the new
                    // state is the opposite of what is actually registered.
                    boolean enable = PushManager.getInstance(null).isRegistered();
                    pushItem.setChecked(!enable);
                    PushManager.getInstance(null).setPushEnabled(!enable, true);
                    break;
                }
            case R.id.rel_display_push_message_device_token:
                {
                    String token = PushManager.getInstance(null).getDeviceToken();
                    if (!TextUtils.isEmpty(token)) {
                        // Versions above 11 use the content ClipboardManager with ClipData; older
                        // ones use the text ClipboardManager.
                        if (Build.VERSION.SDK_INT > 11) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, token));
                        } else {
                            android.text.ClipboardManager legacyClipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            legacyClipboard.setText(token);
                        }
                        UiUtils.showToastBottom(context, "The device token has been copied to the clipboard.", Toast.LENGTH_SHORT);
                    } else {
                        token = "None";
                    }
                    LatinIME.showMessageDialog(context, null, null, token, 0);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Covers only the tools that depend on engineering mode; lairHostItem is included even when it
     * is hidden, where enabling it has no visible effect.
     */
    private void setDebugItemsEnabled(boolean enabled) {
        memoryStatusItem.setEnabled(enabled);
        localInfoItem.setEnabled(enabled);
        hprofItem.setEnabled(enabled);
        wordsCountItem.setEnabled(enabled);
        sceneItem.setEnabled(enabled);
        lairHostItem.setEnabled(enabled);
    }

    /**
     * Assigns a new dialog to the field without dismissing any earlier one; both button listeners
     * receive this activity.
     */
    private void showHprofDialog() {
        dialog = new CustomDialog(EngineeringModeActivity.this);
        dialog.setMessage(resources.getString(R.string.general_hprof_file_title));
        dialog.showMessage(resources.getString(R.string.general_hprof_file_message));
        dialog.setPositiveButton(context.getString(R.string.ok), new EngineeringResetListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), new EngineeringDialogDismissListener(this));
        dialog.show();
    }

    /**
     * shows a progress dialog and starts the dump after a short delay
     */
    final void showHprofProgress() {
        // Dismisses the confirmation, shows a progress dialog, and posts the dump 1000 ms later so
        // it starts after the progress dialog is on screen.
        dialog.dismiss();
        View progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.hprof_file_generaling);
        dialog.setContentView(progressView);
        dialog.show();
        handler.sendEmptyMessageDelayed(MSG_START_DUMP, 1000);
    }

    /**
     * @param result
     */
    private void showHprofResult(String result) {
        // Closes the progress dialog and shows the result text with a single OK button.
        dialog.dismiss();
        dialog = new CustomDialog(EngineeringModeActivity.this);
        dialog.setMessage(resources.getString(R.string.general_hprof_file));
        dialog.showMessage(result);
        dialog.setPositiveButton(context.getString(R.string.ok), new EngineeringDialogCloseListener(this));
        dialog.show();
    }

    public void showLairHostPopup() {
        // Built once; later calls reuse the same popup and its editors.
        if (lairHostPopup == null) {
            lairHostPopup = new LairHostPopup();
        }
        lairHostPopup.showCentered();
    }

    /**
     * a popup window to customize lair host
     */
    class LairHostPopup extends ShowOnlyPopup {
        /**
         * Explicit reference to the enclosing activity, usable from code that holds the popup.
         */
        final EngineeringModeActivity outer = EngineeringModeActivity.this;

        EditText ipEditor;
        EditText portEditor;
        private TextView currentText;

        protected LairHostPopup() {
            super(EngineeringModeActivity.this);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.engineering_lair_host_popup_window, null);
            ipEditor = (EditText) rootView.findViewById(R.id.engineering_lair_host_popup_editor_ip);
            portEditor = (EditText) rootView.findViewById(R.id.engineering_lair_host_popup_editor_port);
            currentText = (TextView) rootView.findViewById(R.id.engineering_lair_host_popup_current);
            View okBtn = rootView.findViewById(R.id.engineering_lair_host_popup_btn_ok);
            // The ok and reset buttons each get a listener that is given both the popup and the
            // activity.
            okBtn.setOnClickListener(new ProxySaveClickListener(this, EngineeringModeActivity.this));
            View restBtn = rootView.findViewById(R.id.engineering_lair_host_popup_btn_rest);
            restBtn.setOnClickListener(new ProxyResetClickListener(this, EngineeringModeActivity.this));

            setContentView(rootView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            setTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);

            // Taps on the full-screen overlay go to one listener. The content container has its
            // own listener, so taps inside the content are handled there and do not reach the
            // overlay.
            View overlayView = rootView.findViewById(R.id.engineering_lair_host_popup_overlay);
            overlayView.setOnClickListener(new ProxyCancelClickListener(this, EngineeringModeActivity.this));
            View contentView = rootView.findViewById(R.id.engineering_lair_host_popup_content_container);
            contentView.setOnClickListener(new ProxyNoopClickListener(this, EngineeringModeActivity.this));
        }

        /**
         * @see com.brinotro.chocolateime.view.ShowOnlyPopup#showCentered()
         */
        @Override
        public void showCentered() {
            // Each showing resets both editors to fixed defaults, which drops earlier edits, and
            // displays the current base URL from ShopRequest.
            ipEditor.setText("192.168.0.");
            portEditor.setText("4384");
            currentText.setText(ShopRequest.getCurrentBaseUrl());
            super.showCentered();
        }

    }

    /**
     * runs the hprof dump and shows its result
     */
    class EngineeringHandler extends Handler {
        private EngineeringHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper thread; MSG_SHOW_RESULT would throw if obj were null.
            switch(msg.what) {
                case MSG_SHOW_RESULT:
                    {
                        showHprofResult(msg.obj.toString());
                        break;
                    }
                case MSG_START_DUMP:
                    {
                        // One new thread per start message keeps the dump off the looper thread.
                        Thread thread = new Thread(workerTask);
                        thread.start();
                        break;
                    }
                default:
                    break;
            }
        }
    }
}
