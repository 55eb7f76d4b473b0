/*
 * Hosts the update dialog when no input window is available. AppUpdater.launchUpdateHint passes
 * the update map in a serializable wrapper, and onCreate unpacks it. A message then goes to
 * UpdateHintHandler 200 ms later; showUpdateDialog hands the map to showUpdateFromInfoMap with
 * this activity as context, so the dialog attaches here.
 */
package com.brinotro.chocolateime.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.Map;

public class UpdateHintDialogActivity extends BaseActivity {
	public static final String EXTRA_UPDATE_INFO = "update_info";

	private Handler handler;

	private Map<String, String> updateInfo;

	private static final int MSG_SHOW_UPDATE = 0;

	public UpdateHintDialogActivity() {
		super();
		handler = new UpdateHintHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.search_box_dialog);
		setContentView(R.layout.low_version_api_activity);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// If the extras lack the wrapper, updateInfo stays null and showUpdateDialog does nothing.
		if (bundle != null) {
			UiUtils.SerializableStringMap dataItem = (UiUtils.SerializableStringMap) bundle.get(EXTRA_UPDATE_INFO);
			if (dataItem != null) {
				updateInfo = dataItem.getValues();
			}
		}
		handler.sendEmptyMessageDelayed(MSG_SHOW_UPDATE, 200);
	}

	final void showUpdateDialog() {
		if (updateInfo != null) {
			AppUpdater.getInstance(this).showUpdateFromInfoMap(updateInfo);
		}
	}

}
