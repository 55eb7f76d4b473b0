/*
 * Manages the scene-word settings: a master switch, an experience-improvement checkbox, an
 * auto-hint switch, a download item and a clear item. Every toggle updates its view first and then
 * stores the new state in AppSettings. The master switch enables or disables the dependent items,
 * and the auto-hint item is enabled only when both the master switch and the stored experience
 * setting are on. When LatinIME.isSceneSensitiveSupported is false, the experience, auto-hint and
 * download items are hidden along with their separators, but the clear item stays.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

// 场景词设置
public class SceneSensitiveActivity extends BaseActivity implements View.OnClickListener {

	private SettingsItemView switchItem;
	private RelativeLayout experienceItem;
	private CheckBox experienceCheck;
	private TextView experienceText;
	private SettingsItemView autoHintItem;
	private SettingsItemView downloadWordsItem;
	private SettingsItemView clearWordsItem;
	private CustomDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_sensitive);
		initViews();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.scene_sensitive_switch_on:
			// The view is toggled first, and its new checked state is then both stored and used to
			// enable or disable the dependent items.
			switchItem.setChecked(!switchItem.isChecked());
			AppSettings.setSceneSensitiveStatus(switchItem.isChecked());
			setItemsEnabled(switchItem.isChecked());
			break;
		case R.id.scene_sensitive_experience_improvement:
			experienceCheck.setChecked(!experienceCheck.isChecked());
			AppSettings.putBoolean("scene_sensitive_experience_improvement", experienceCheck.isChecked());
			// Unchecking the experience option disables auto-hint even while the master switch is
			// on.
			setAutoHintEnabled(experienceCheck.isChecked());
			break;
		case R.id.scene_sensitive_auto_hint:
			autoHintItem.setChecked(!autoHintItem.isChecked());
			AppSettings.putBoolean("scene_sensitive_auto_hint", autoHintItem.isChecked());
			break;
		case R.id.scene_sensitive_download_words:
		    SceneWordManager sceneWordManager = SceneWordManager.getInstance();
            // startDownload receives 1 when the manager reports it is enabled and 2 otherwise,
            // together with the clicked view.
            if (sceneWordManager.isEnabled()) {
                sceneWordManager.startDownload(this, 1, v);
            } else {
                sceneWordManager.startDownload(this, 2, v);
            }
			break;
		case R.id.scene_sensitive_clear_words:
			showClearWordsDialog();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		setupActionBar();
		switchItem = (SettingsItemView) findViewById(R.id.scene_sensitive_switch_on);
		experienceItem = (RelativeLayout) findViewById(R.id.scene_sensitive_experience_improvement);
		experienceCheck = (CheckBox) findViewById(R.id.checkbox_scene_sensitive_experience_improvement);
		experienceText = (TextView) findViewById(R.id.textview_scene_sensitive_experience_improvement);
		autoHintItem = (SettingsItemView) findViewById(R.id.scene_sensitive_auto_hint);
		// The auto-hint item has a checked-change listener as well as the click listener that is
		// set below.
		autoHintItem.setOnCheckedChangeListener(new SensitiveCheckListener(this));
		downloadWordsItem = (SettingsItemView) findViewById(R.id.scene_sensitive_download_words);
		clearWordsItem = (SettingsItemView) findViewById(R.id.scene_sensitive_clear_words);

		this.switchItem.setOnClickListener(this);
		experienceItem.setOnClickListener(this);
		autoHintItem.setOnClickListener(this);
		downloadWordsItem.setOnClickListener(this);
		clearWordsItem.setOnClickListener(this);

		// When nothing is stored, the master switch comes from isSceneSensitiveStatus, auto-hint
		// defaults to false and experience improvement defaults to true.
		boolean isEnabled = AppSettings.isSceneSensitiveStatus();
		this.switchItem.setChecked(isEnabled);

		autoHintItem.setChecked(AppSettings.getBoolean("scene_sensitive_auto_hint", false));

		boolean experienceImprovement = AppSettings.getBoolean("scene_sensitive_experience_improvement", true);
		experienceCheck.setChecked(experienceImprovement);

		// These items are hidden but still get their enabled state from setItemsEnabled below.
		if (!LatinIME.isSceneSensitiveSupported) {
			experienceItem.setVisibility(View.GONE);
			findViewById(R.id.scene_sensitive_experience_improvement_separator_line).setVisibility(View.GONE);
			autoHintItem.setVisibility(View.GONE);
			findViewById(R.id.scene_sensitive_auto_hint_separator_line).setVisibility(View.GONE);
			downloadWordsItem.setVisibility(View.GONE);
			findViewById(R.id.scene_sensitive_download_words_separator_line).setVisibility(View.GONE);
		}

		setItemsEnabled(isEnabled);
	}

	private void setItemsEnabled(boolean enable) {
		experienceItem.setEnabled(enable);
		experienceCheck.setEnabled(enable);
		experienceText.setEnabled(enable);
		downloadWordsItem.setEnabled(enable);
		clearWordsItem.setEnabled(enable);
		// Reads the stored experience value rather than the checkbox: with the master switch on
		// and the stored value false, auto-hint is disabled.
		boolean experienceImprovement = AppSettings.getBoolean("scene_sensitive_experience_improvement", true);
		setAutoHintEnabled(enable && experienceImprovement);
	}

	private void setAutoHintEnabled(boolean enable) {
		autoHintItem.setEnabled(enable);
	}

	private void showClearWordsDialog() {
		dialog = new CustomDialog(this);
		dialog.setTitle(R.string.scene_sensitive_clear_words);
		dialog.showMessageRes(R.string.scene_sensitive_clear_words_confirm);
		dialog.setPositiveButton(R.string.ok, new ClearWordsConfirmListener(this));
		dialog.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		dialog.show();
	}

	final void refreshSensitiveWords() {
		LatinIME.setSensitiveWords();
	}

}
