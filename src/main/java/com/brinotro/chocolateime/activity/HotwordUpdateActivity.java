/*
 * Update settings screen: it toggles automatic hotword updates, starts manual downloads of the
 * hotword file and the words engine, checks for a new app version and opens the version history.
 * Each manual download first asks DownloadManager whether it is already running. If it is, only a
 * toast is shown; otherwise a cancellable progress dialog appears and a delayed message is posted
 * to HotwordUpdateHandler. checkHotwordUpdate and checkWordsEngineUpdate send
 * HotwordKeyUpdateRequest objects through RequestSender with callback objects. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, listens for three status actions, and
 * the refresh methods redraw the summaries from AppSettings.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.RequestSender;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.Date;

public class HotwordUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The hotword file lives in the app files directory; the temp path is the same name with .temp
     * appended.
     */
    static final String HOTWORD_FILE_PATH = StoragePaths.getFilesPath()
            + "py_gbk_level1_96k_digit.le";
    public static final String HOTWORD_TEMP_FILE_PATH = HOTWORD_FILE_PATH + ".temp";

    private BroadcastReceiver updateReceiver;

    CustomDialog dialog;

    private LayoutInflater inflater;

    private SettingsItemView autoUpdateItem;

    private LinearLayout manualHotwordLayout;

    private LinearLayout wordsEngineLayout;

    private LinearLayout manualSoftwareLayout;

    private SettingsItemView versionHistoryItem;

    private TextView manualHotwordSummary;

    private TextView manualSoftwareSummary;

    private TextView hotwordTitle;

    private View wordsEngineDivider;

    private TextView wordsEngineTime;

    private TextView wordsEngineContent;

    private ImageView newVersionIcon;

    private View progressView;

    private static final String TAG = HotwordUpdateActivity.class.getSimpleName();

    public static final int UPDATE_TYPE_HOTWORD = 1;

    /**
     * Baseline for the words engine update time, an eight-digit string in the form parseDate
     * passes to Time.parse.
     */
    public static final String WORDS_ENGINE_BASELINE_DATE = "20160606";

    /**
     * Message codes for the handler; isHotwordMessage exposes only the check against
     * MSG_SHOW_HOTWORD_DIALOG.
     */
    private static final int MSG_NONE = 0;

    private static final int MSG_SHOW_HOTWORD_DIALOG = 1;

    private static final int MSG_SHOW_WORDS_ENGINE_DIALOG = 2;

    private static final int MSG_HOTWORD_DONE = 3;

    private static final int MSG_WORDS_ENGINE_DONE = 4;

    private static final int MSG_HOTWORD_ERROR = 5;

    private static final int MSG_CHECK_NEW_VERSION = 6;

    /**
     * Created with the activity; the download methods and checkWordsEngineUpdate post their
     * messages here.
     */
    Handler handler = new HotwordUpdateHandler(this);

    /**
     * Returns the milliseconds for the eight-character date string, or 0 when parsing throws,
     * because the catch leaves result at its initial value.
     */
    private static long parseDate(String date) {
        long result = 0L;
        try {
            Time t = new Time();
            assert date.length() == 8;
            t.parse(date);
            result = t.toMillis(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Raises a stored words engine time that is older than the baseline up to the baseline and
     * never lowers a later one; a missing value reads as 0 and is raised too.
     */
    public static void initWordsEngineTime() {
        long preTime = AppSettings.getLong("time_update_words_engine", 0L);
        long baseTime = parseDate(WORDS_ENGINE_BASELINE_DATE);
        if (preTime < baseTime) {
            AppSettings.putLong("time_update_words_engine", baseTime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotword_update);
        initViews();

        updateReceiver = new HotwordUpdateReceiver(this);
        IntentFilter filter = new IntentFilter();
        // One receiver handles the new-version, hotword and words engine status broadcasts.
        filter.addAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
        filter.addAction("android.net.conn.HOT_WORD_UPDATE_CHANGE");
        filter.addAction("android.net.conn.WORDS_ENGINE_CHANGE");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so returning to the screen shows AppUpdater's current
        // pending-version state.
        updateNewVersionIcon();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    public void updateNewVersionIcon() {
        if (AppUpdater.hasPendingNewVersion()) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        setupActionBar();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        autoUpdateItem = (SettingsItemView) this.findViewById(R.id.bt_auto_update_hotword);
        autoUpdateItem.setOnClickListener(this);

        this.manualHotwordLayout = (LinearLayout) findViewById(R.id.bt_manual_hotword_update);
        manualHotwordLayout.setOnClickListener(this);

        this.wordsEngineDivider = findViewById(R.id.words_engine_update_division_line);
        this.wordsEngineLayout = (LinearLayout) findViewById(R.id.bt_words_engine_update);
        this.wordsEngineLayout.setOnClickListener(this);

        this.manualSoftwareLayout = (LinearLayout) findViewById(R.id.bt_manual_software_update);
        manualSoftwareLayout.setOnClickListener(this);

        this.manualHotwordSummary = (TextView) findViewById(R.id.bt_manual_hotword_update_summary);
        this.manualSoftwareSummary = (TextView) findViewById(R.id.bt_manual_software_update_summary);
        this.manualSoftwareSummary.setText(String.format(
                this.getString(R.string.cur_version),
                UiUtils.getVersionWithBuildAndChannel()));

        // Automatic update counts as on when the key has never been written.
        this.autoUpdateItem.setChecked(AppSettings.getBoolean(
                "auto_update_hotword", true));

        this.newVersionIcon = (ImageView) findViewById(R.id.new_version_id);

        this.versionHistoryItem = (SettingsItemView) findViewById(R.id.bt_version_histroy);
        this.versionHistoryItem.setOnClickListener(this);

        this.hotwordTitle = (TextView) findViewById(R.id.bt_hotword_update_title);
        this.refreshHotwordSummary();

        this.wordsEngineTime = (TextView) findViewById(R.id.bt_words_engine_update_time);
        this.wordsEngineContent = (TextView) findViewById(R.id.bt_words_engine_update_content);
        // The words engine row, its divider and the version history item are made visible here,
        // and the auto-update title names both hotwords and the words engine.
        this.wordsEngineLayout.setVisibility(View.VISIBLE);
        this.wordsEngineDivider.setVisibility(View.VISIBLE);
        autoUpdateItem.setTitle(R.string.auto_update_hotword_and_words_engine);
        this.refreshWordsEngineInfo();
        this.versionHistoryItem.setVisibility(View.VISIBLE);
    }

    /**
     * The summary falls back to a fixed placeholder when nothing is stored. For the title, the
     * stored text is split on colons and the second part is shown, so "a: b" and "a:b:c" both show
     * "b". Text without a colon is shown whole, and text made only of colons splits into nothing
     * and is shown trimmed as is.
     */
    final void refreshHotwordSummary() {
        manualHotwordSummary.setText(String.format(
                getString(R.string.hotword_summary),
                AppSettings.getString("manual_update_hotword_summary",
                        "\u65e0")));
        String hotwordTitleContent = AppSettings.getString("last_update_hot_word",
                "");
        if (hotwordTitleContent == null || hotwordTitleContent.length() <= 0) {
            hotwordTitle.setText(String.format(getString(R.string.hotword_title),
                    "\u65e0"));
        } else {
            String[] summary = hotwordTitleContent.split(":");
            if (summary != null) {
                if (summary.length > 1) {
                    hotwordTitle.setText(String.format(getString(R.string.hotword_title),
                            summary[1].trim()));
                } else if (summary.length == 1) {
                    hotwordTitle.setText(String.format(getString(R.string.hotword_title),
                            summary[0].trim()));
                } else {
                    hotwordTitle.setText(String.format(getString(R.string.hotword_title),
                            hotwordTitleContent.trim()));
                }
            } else {
                hotwordTitle.setText(String.format(getString(R.string.hotword_title),
                        hotwordTitleContent.trim()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_auto_update_hotword:
                // Flips the item first, then saves the new checked state, so the view and the
                // stored preference end up equal.
                this.autoUpdateItem.setChecked(!this.autoUpdateItem.isChecked());
                AppSettings.putBoolean("auto_update_hotword",
                        this.autoUpdateItem.isChecked());

                break;
            case R.id.bt_manual_hotword_update:
                downloadHotword();
                break;
            case R.id.bt_words_engine_update:
                downloadWordsEngine();
                break;
            case R.id.bt_manual_software_update:
                this.checkSoftwareUpdate();
                break;
            case R.id.bt_version_histroy:
                startActivity(new Intent(this, VersionHistroyActivity.class));
                break;
            default:
                break;
        }
    }

    private void downloadHotword() {
        // The key depends on the beta build flag and is the same one checkHotwordUpdate sends, so
        // a hotword download already running is recognised.
        if (DownloadManager.getInstance().isActive(
                com.brinotro.chocolateime.AppConfig.isBeta ? "hotword_be"
                        : "hotword")) {
            ChocolateIME.showToast(this.getString(R.string.downloading_hot_word));
        } else {
            progressView = inflater.inflate(R.layout.circle_progress, null);
            // A dialog still open from an earlier request is dismissed before it is replaced, so
            // the field refers to only one live dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new CustomDialog(this);
            dialog.setTitle(R.string.get_hot_word);
            dialog.setContentView(progressView);
            dialog.setNegativeButton(R.string.cancel, new HotwordCancelListener(this));
            dialog.show();
            // The dialog appears at once, and the handler receives MSG_SHOW_HOTWORD_DIALOG one
            // second later.
            handler.sendMessageDelayed(
                    handler.obtainMessage(MSG_SHOW_HOTWORD_DIALOG), 1000L);
        }
    }

    /**
     * Sends the hotword key with 0L as the second argument; the answer arrives in
     * HotwordCheckCallback.
     */
    final void checkHotwordUpdate() {
        RequestSender.getInstance().send(
                new HotwordKeyUpdateRequest(
                        com.brinotro.chocolateime.AppConfig.isBeta ? "hotword_be"
                                : "hotword", 0L),
                new HotwordCheckCallback(this));
    }

    final void refreshWordsEngineInfo() {
        wordsEngineContent.setText(String.format(getString(R.string.words_engine_update_content),
                AppSettings.getString("words_engine_content",
                        "\u65e0")));
        // Only a time strictly later than the baseline is shown; a time equal to it, as written by
        // initWordsEngineTime, shows the placeholder.
        long time = AppSettings.getLong("time_update_words_engine", 0L);
        if (time > parseDate(WORDS_ENGINE_BASELINE_DATE)) {
            wordsEngineTime.setText(String.format(getString(R.string.words_engine_update_time),
                    new Date(time).toLocaleString()));
        } else {
            wordsEngineTime.setText(String.format(getString(R.string.words_engine_update_time),
                    "\u65e0"));
        }
    }

    private void downloadWordsEngine() {
        // The download URL is the key DownloadManager uses to tell whether this download is
        // already running.
        String downloadUrl = DownloadManager.getDownloadUrl();
        if (DownloadManager.getInstance().isActive(downloadUrl)) {
            ChocolateIME.showToast(this.getString(R.string.downloading_words_engine));
        } else {
            progressView = inflater.inflate(R.layout.circle_progress, null);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new CustomDialog(this);
            dialog.setTitle(R.string.get_words_engine);
            dialog.setContentView(progressView);
            // Unlike the hotword dialog, this cancel button uses HotwordDismissListener.
            dialog.setNegativeButton(R.string.cancel, new HotwordDismissListener(this));
            dialog.show();
            handler.sendMessageDelayed(
                    handler.obtainMessage(MSG_SHOW_WORDS_ENGINE_DIALOG), 1000L);
        }
    }

    final void checkWordsEngineUpdate() {
        // Without a connection, or when LatinIME reports the words engine as not updatable, no
        // request is sent and the handler gets MSG_CHECK_NEW_VERSION right away.
        if (NetworkState.isConnected() && LatinIME.isWordsEngineUpdatable()) {
            RequestSender.getInstance().send(
                    new HotwordKeyUpdateRequest(DownloadManager.ENGINE_DIR, 0L),
                    new WordsEngineCheckCallback(this));
        } else {
            handler.sendEmptyMessage(MSG_CHECK_NEW_VERSION);
        }
    }

    /**
     * Static wrapper around Engine.setPyGbkDataPath that needs no activity instance.
     */
    public static void initEnginePath() {
        Engine.setPyGbkDataPath();
    }

    /**
     * Static test for the hotword dialog message code, so code outside the activity can check it
     * without seeing the private constants.
     */
    public static boolean isHotwordMessage(int msg) {
        return (msg == MSG_SHOW_HOTWORD_DIALOG);
    }

    private void checkSoftwareUpdate() {
        AppUpdater updater = AppUpdater.getInstance(this);
        // Passes false to checkUpdate; the result is handled inside AppUpdater, not by this
        // activity.
        updater.checkUpdate(false);
    }
}
