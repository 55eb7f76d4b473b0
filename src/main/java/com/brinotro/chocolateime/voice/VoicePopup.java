/*
 * Builds a compact voice input popup from the same layout as VoiceModePopup, with the mode button
 * and tools row hidden, leaving the hint, the microphone icon and a close button. Like that popup,
 * it saves the UsrExpCollector level when built and registers a status listener,
 * VoicePopupStatusListener, with the VoiceInput singleton. On dismiss it clears the listener,
 * restarts listening and restores the level. The listener restyles the close button as recognition
 * progresses and dismisses this popup on error. An optional parent PopupWindow set through
 * setParentPopup is closed along with it.
 */
package com.brinotro.chocolateime.voice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.brinotro.chocolateime.view.BasePopupWindow2;
import com.brinotro.chocolateime.view.VoiceImageView;
import com.brinotro.octopusime.R;

/**
 * 语音输入的浮动窗口
 * 
 *
 */
public class VoicePopup extends BasePopupWindow2 implements View.OnClickListener {

	/**
	 * 关闭按钮，状态监听器会更新它
	 */
	Button closeButton;

	/**
	 * 语音的布局
	 */
	private View contentView;

	/**
	 * 语音的浮动对象
	 */
	private PopupWindow popupWindow;

	/**
	 * 上级的浮动对象
	 */
	private PopupWindow parentPopup;

	/**
	 * 语音状态同步的监听器
	 */
	private VoiceRecognitionBase.StatusCallback statusListener = new VoicePopupStatusListener(this);

	/**
	 * 语音识别浮现的提示图片
	 */
	private VoiceImageView iconView;

	/**
	 * 语音模式按钮，此窗口中隐藏
	 */
	private Button modeButton;

	/**
	 * 提示信息
	 */
	private TextView hintView;

	/**
	 * 打开窗口时保存的等级，关闭时恢复
	 */
	private int savedState;


	/**
	 * 声音输入的工具布局，此窗口中隐藏
	 */
	private LinearLayout toolsLayout;

	/**
	 * 类的构造器
	 * 
	 * @param context
	 *            输入法的环境
	 * @param ime
	 *            输入法的对象
	 * @param padding
	 *            内边距
	 * @param width
	 *            宽度
	 */
	public VoicePopup(Context context, LatinIME ime, int padding, int width) {
		super(context, ime, padding, width);

		// dismiss restores this level.
		savedState = UsrExpCollector.getLevel();

		// The listener reads closeButton and calls refreshState, and both work only after
		// initViews below has run.
		VoiceInput.getInstance().setEngineListener(statusListener);
		contentView = KeyboardTheme.createInflater(context).inflate(R.layout.voice_popupwindow,
				null);
		initViews();
		setContentView(contentView);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// hide mode-button
		modeButton = (Button) contentView.findViewById(R.id.voice_mode_id);
		// This popup offers no engine switching, so the mode button and the tools row are hidden.
		modeButton.setVisibility(View.GONE);

		toolsLayout = (LinearLayout) contentView.findViewById(R.id.voice_button_tools);
		toolsLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams p = null;
		// voice input-stop button
		closeButton = (Button) contentView.findViewById(R.id.voice_close_id_for_popupwindow);
		float textSize = (int) closeButton.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);
		 
		closeButton.setTextColor(KeyboardTheme.voicePopupTextColor);			
		closeButton.setTypeface(app.getTypeface(true));
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		closeButton.setOnClickListener(this);
		closeButton.setSoundEffectsEnabled(false);
		// The close button starts with no text and a transparent background.
		// VoicePopupStatusListener gives it the theme background and close text while recognition
		// is in progress.
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setText("");
		closeButton.setBackgroundColor(0);
		// The button is sized from the scaled popup-window close dimensions, centred horizontally,
		// with an 8 dp bottom margin.
		int widthTemp = context.getResources().getDimensionPixelSize(
				R.dimen.voice_close_width_for_popupwindow);
		widthTemp = LatinIME.scaleSize(widthTemp);
		int heightTemp = context.getResources().getDimensionPixelSize(
				R.dimen.voice_close_height_for_popupwindow);
		heightTemp = LatinIME.scaleSize(heightTemp);
		p = new LinearLayout.LayoutParams(widthTemp, heightTemp);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		p.setMargins(0, 0, 0, UiUtils.dpToPixels(8.0F));
		closeButton.setLayoutParams(p);

		hintView = (TextView) contentView.findViewById(R.id.voice_hint_id);
		textSize = (int) hintView.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);
		hintView.setTextColor(KeyboardTheme.voicePopupTextColor);
		hintView.setTypeface(app.getTypeface(true));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		hintView.setTextColor(KeyboardTheme.voicePopupTextColor);

		// The icon is sized from the scaled voice_icon dimensions and centred with RelativeLayout
		// params, which requires its parent to be a RelativeLayout.
		int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.voice_icon_width);
		iconWidth = LatinIME.scaleSize(iconWidth);
		int iconHeight = context.getResources().getDimensionPixelSize(R.dimen.voice_icon_height);
		iconHeight = LatinIME.scaleSize(iconHeight);
		iconView = (VoiceImageView) contentView.findViewById(R.id.voice_icon_id);
		iconView.setOnClickListener(this);
		iconView.setSoundEffectsEnabled(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		iconView.setLayoutParams(params);

		// set background for popup window
		UiUtils.applyColorFilterToDrawable(KeyboardTheme.voicePopupBackground);
		setBackgroundDrawable(KeyboardTheme.voicePopupBackground);
		UiUtils.applyColorFilterToDrawable(KeyboardTheme.voiceButtonBackground);

		popupWindow = new PopupWindow(contentView);
		popupWindow.setWindowLayoutMode(0, 0);
		// set transparency for views
		setCloseAlpha(alpha);
	}

	/**
	 * 设置透明度
	 * 
	 * @param transparency
	 *            usr setting value
	 */
	private void setCloseAlpha(int transparency) {
		// The close button's background at this point is the ColorDrawable from
		// setBackgroundColor(0), so only that drawable's alpha changes; backgrounds set later by
		// the status listener are not affected.
		Drawable background = null;
		background = closeButton.getBackground();
		background.setAlpha(transparency);
	}

	/**
	 * 设置上级浮动框
	 * 
	 * @param parentPopup
	 *            pop the calling view up.
	 */
	public void setParentPopup(PopupWindow parentPopup) {
		// Only stored here; dismiss closes it first, and null leaves nothing extra to close.
		this.parentPopup = parentPopup;
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            事件的视图
	 */
	@Override
	public void onClick(View v) {
		// There is no list to close first, so icon taps always refresh the engine state and close
		// taps always restart listening and dismiss.
		ime.performKeyFeedback();
		int id = v.getId();

		switch (id) {

		case R.id.voice_icon_id:
		case R.id.voice_control_id:
			VoiceInput.getInstance().refreshEngineState();
			break;
		case R.id.voice_close_id:
		case R.id.voice_close_id_for_popupwindow:
			VoiceInput.getInstance().restartListening();
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新声音的状态
	 */
	public void refreshState() {
		// Uses getStatusText where VoiceModePopup uses getStatusTextDefault, and leaves the close
		// button's text to the status listener.
		iconView.setLevel(VoiceInput.getInstance().getEngineState());
		hintView.setTypeface(app.getTypeface(true));
		hintView.setText(VoiceInput.getInstance().getStatusText());
		closeButton.setTypeface(app.getTypeface(true));
	}

	/**
	 * 对按钮背景和文字重新应用颜色滤镜
	 */
	@Override
	public void refresh() {
		// Only the close button and hint are filtered again; the popup background is not reset
		// here.
		UiUtils.applyColorFilterToDrawable(closeButton.getBackground());
		UiUtils.applyColorFilter(closeButton.getPaint());
		UiUtils.applyColorFilter(hintView.getPaint());

	}

	@Override
	public void onDataChanged() {

	}

	/**
	 * 关闭悬浮的窗口，并恢复打开时保存的等级
	 */
	@Override
	public void dismiss() {
		// The parent is closed first, followed by the same teardown as VoiceModePopup: reset the
		// icon, clear the listener, restart listening, restore the level.
		if (parentPopup != null) {
			parentPopup.dismiss();
		}
		iconView.reset();
		VoiceInput.getInstance().setEngineListener(null);
		VoiceInput.getInstance().restartListening();
		UsrExpCollector.setLevel(savedState);
		super.dismiss();
	}
}
