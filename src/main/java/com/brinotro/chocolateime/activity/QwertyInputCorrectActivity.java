/*
 * Settings screen for QWERTY input correction: a switch turns it on or off, and a five-step seek
 * bar (0 to 4) sets its adjustment. The seek bar group is disabled while correction is off.
 * onCreate reads both values from AppSettings, styles the seek bar through the shared
 * SeekBarStyler instance, and hands changes to QwertySeekBarListener. The switch is toggled in
 * onClick, which writes AppSettings first and then updates the view and the enabled state.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

public class QwertyInputCorrectActivity extends BaseActivity implements OnClickListener{

	/**
	 * A maximum of 4 gives five positions, 0 to 4.
	 */
	private static final int MAX_PROGRESS=4;
	private static final int MIN_PROGRESS=0;

	private Context context;
	private Resources resources;
	SeekBarStyler calibrator;

	private SettingsItemView switchItem;
	private RelativeLayout adjustLayout;
	SeekBar seekBar;
	private TextView titleView;
	private TextView fineLabel;
	private TextView roughLabel;
	private ImageView iconView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qwerty_input_correct);
		context = QwertyInputCorrectActivity.this;
		resources = context.getResources();
		// getInstance returns the shared styler, which later binds the label clicks and sets the
		// initial progress.
		calibrator=SeekBarStyler.getInstance();
		this.setupActionBar();
		switchItem = (SettingsItemView) this.findViewById(R.id.res_input_correct_swtich);
		// The activity is the click listener; onClick dispatches on the view id.
		switchItem.setOnClickListener(this);
		switchItem.setChecked(AppSettings.isQwertyInputCorrection());
		adjustLayout=(RelativeLayout) this.findViewById(R.id.rel_input_corrct_finger_adjust);

		titleView = (TextView) adjustLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
		fineLabel=(TextView) adjustLayout.findViewById(R.id.text_geek_mode_small);
		roughLabel=(TextView) adjustLayout.findViewById(R.id.text_geek_mode_big);
		seekBar=(SeekBar) adjustLayout.findViewById(R.id.seekbar_geek_mode);
		iconView = (ImageView) adjustLayout.findViewById(R.id.img_geek_seekbar_list_icon);
		// The icon is hidden but still looked up, because setAdjustEnabled toggles it along with
		// the other parts.
		iconView.setVisibility(View.GONE);
		this.setupSeekBar();
	}

	private void setupSeekBar() {
		titleView.setText(resources.getString(R.string.qwerty_input_correct_seekbar_adjust));
		fineLabel.setText(resources.getString(R.string.geek_mode_line_fine));
		roughLabel.setText(resources.getString(R.string.geek_mode_line_rough));

		// Lets the fine and rough labels act on this seek bar.
		calibrator.bindClickListeners(fineLabel, roughLabel, seekBar);
		seekBar.setMax(MAX_PROGRESS);
		// Adding MIN_PROGRESS (0) leaves the stored value unchanged; a stored 3, for example,
		// gives progress 3 through setNormalProgress.
		int prog=AppSettings.getQwertyInputCorrectionAdjust()+MIN_PROGRESS;
		// 2 is the middle of 0–4 and goes through setDefaultProgress. Stored values outside 0–4 are
		// passed on unclamped.
		if(prog==2){
			calibrator.setDefaultProgress(seekBar, prog);
		}else{
			calibrator.setNormalProgress(seekBar, prog);
		}


		seekBar.setOnSeekBarChangeListener(new QwertySeekBarListener(this));

		// The group starts enabled or disabled to match the stored switch state.
		setAdjustEnabled(AppSettings.isQwertyInputCorrection());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.res_input_correct_swtich:
				// The current checked state is inverted. For example, checked true stores false,
				// unchecks the switch and disables the adjustment group.
				boolean isEnabled=switchItem.isChecked();
				AppSettings.setQwertyInputCorrection(!isEnabled);
				switchItem.setChecked(!isEnabled);
				setAdjustEnabled(!isEnabled);
				break;
			default:
				break;
		}
	}
	private void setAdjustEnabled(boolean enabled){
		// Each child is disabled separately, so the whole group appears disabled and takes no
		// input.
		adjustLayout.setEnabled(enabled);
		titleView.setEnabled(enabled);
		fineLabel.setEnabled(enabled);
		roughLabel.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		iconView.setEnabled(enabled);
	}
}
