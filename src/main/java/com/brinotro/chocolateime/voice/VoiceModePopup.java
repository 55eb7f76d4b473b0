/*
 * Builds and runs the full voice input popup: a hint line, a microphone icon, a button that opens
 * a list of recognition engines, and control and close buttons. On construction it saves the
 * current UsrExpCollector level and registers a VoiceModeStatusListener on the VoiceInput
 * singleton, so engine changes call refreshState. It then inflates its views and styles them from
 * KeyboardTheme. Showing it checks network access and may open a dialog whose buttons are
 * NoNetOkListener and NoNetCancelListener. List rows go through ModeListAdapter to
 * ModeItemClickListener, which switches the engine mode. Dismissing it clears the listener,
 * restarts listening and restores the saved level.
 */
package com.brinotro.chocolateime.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.brinotro.chocolateime.view.BasePopupWindow2;
import com.brinotro.chocolateime.view.VoiceImageView;
import com.brinotro.octopusime.R;

/**
 * 声音输入的浮动窗口
 * 
 *
 */
public class VoiceModePopup extends BasePopupWindow2 implements View.OnClickListener {

	/**
	 * 关闭的按钮
	 */
	private Button closeButton;

	/**
	 * 语音控制的按钮
	 */
	private Button controlButton;

	/**
	 * 语音状态的监听器
	 */
	private VoiceRecognitionBase.StatusCallback statusListener = new VoiceModeStatusListener(this);

	/**
	 * 语音识别浮现的提示图片
	 */
	private VoiceImageView iconView;

	/**
	 * 语音模式的选择按钮
	 */
	private Button modeButton;

	/**
	 * 语音模式列表的适配器
	 */
	private ModeListAdapter modeAdapter;

	/**
	 * 语音模式列表
	 */
	ListView modeList;

	/**
	 * 浮动框
	 */
	private PopupWindow popupWindow;

	/**
	 * 提示信息
	 */
	private TextView hintView;

	/**
	 * 声音输入的容器
	 */
	private LinearLayout containerLayout;

	/**
	 * 打开窗口时保存的等级，关闭时恢复
	 */
	private int savedState;


	/**
	 * 声音输入的工具布局
	 */
	private LinearLayout toolsLayout;

	/**
	 * 声音输入的布局
	 */
	private View contentView;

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
	public VoiceModePopup(Context context, LatinIME ime, int padding, int width) {
		super(context, ime, padding, width);
		// This level is written back in dismiss, so any change made to it while the popup is open
		// lasts only until the popup closes.
		savedState = UsrExpCollector.getLevel();
		
		// Engine status changes reach VoiceModeStatusListener, which refreshes the labels and
		// commits recognized text; dismiss removes it by passing null.
		VoiceInput.getInstance().setEngineListener(statusListener);

		// VoicePopup uses the same layout but hides the mode button and tools row, which this
		// popup styles and shows.
		contentView = KeyboardTheme.createInflater(context).inflate(R.layout.voice_popupwindow, null);
		
		// initViews must run before setContentView and before any refreshState call, because both
		// rely on the fields it assigns.
		initViews();
		setContentView(contentView);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Each text size is read in pixels, truncated to int, scaled by LatinIME.scaleSize and set
		// back in pixels, so the size in the layout is the base that the scale applies to.
		float textSize = 0;
		this.containerLayout = (LinearLayout) contentView.findViewById(R.id.voice_container);
		this.containerLayout.setOnTouchListener(new VoiceModeTouchListener(this));

		hintView = (TextView) contentView.findViewById(R.id.voice_hint_id);
		textSize = (int) hintView.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);
		hintView.setTextColor(KeyboardTheme.voicePopupTextColor);
		hintView.setTypeface(app.getTypeface(true));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		modeButton = (Button) contentView.findViewById(R.id.voice_mode_id);
		textSize = (int) modeButton.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);
		modeButton.setTextColor(KeyboardTheme.voiceModeTextColor);
		modeButton.setTypeface(app.getTypeface(true));
		Drawable d = KeyboardTheme.voiceModeBackground;
		UiUtils.applyColorFilterToDrawable(d);
		modeButton.setBackgroundDrawable(d);
		modeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		modeButton.setText(VoiceInput.getInstance().getEngineName());
		modeButton.setSoundEffectsEnabled(false);
		modeButton.setOnClickListener(this);
		LinearLayout.LayoutParams p = null;
		// The mode button is sized from the scaled voice_mode_width and voice_mode_height
		// dimensions and centred, which requires its parent to be a LinearLayout.
		int widthTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_mode_width);
		widthTemp = LatinIME.scaleSize(widthTemp);
		int heightTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_mode_height);
		heightTemp = LatinIME.scaleSize(heightTemp);
		p = new LinearLayout.LayoutParams(widthTemp, heightTemp);
		p.gravity = Gravity.CENTER;
		modeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, KeyboardTheme.voiceModeArrow, null);
		modeButton.setLayoutParams(p);

		modeList = (ListView) contentView.findViewById(R.id.voice_mode_list_id);
		d = UiUtils.applyColorFilterToDrawable(KeyboardTheme.voiceModeListBackground);
		ColorDrawable listDivider = new ColorDrawable(
				UiUtils.tintColor(context.getResources().getColor(R.color.divider_line_color)));
		modeList.setDivider(listDivider);
		// A one-pixel divider, tinted from divider_line_color, separates the engine names.
		modeList.setDividerHeight(1);
		modeList.setBackgroundDrawable(d);
		// The list shows VoiceInput.ENGINE_NAMES and highlights the engine's current mode. Row
		// indices therefore double as mode values, since ModeItemClickListener passes the row
		// position straight to setVoiceMode.
		modeAdapter = new ModeListAdapter(VoiceInput.ENGINE_NAMES, VoiceInput.getInstance().getMode());
		modeList.setAdapter(modeAdapter);

		// Tapping the icon does the same as tapping the control button; see onClick.
		iconView = (VoiceImageView) contentView.findViewById(R.id.voice_icon_id);
		iconView.setSoundEffectsEnabled(false);
		iconView.setOnClickListener(this);

		toolsLayout = (LinearLayout) contentView.findViewById(R.id.voice_button_tools);

		controlButton = (Button) contentView.findViewById(R.id.voice_control_id);
		// The control and close buttons both use the scaled voice_button_width and
		// voice_button_height dimensions.
		widthTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_button_width);
		widthTemp = LatinIME.scaleSize(widthTemp);
		heightTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_button_height);
		heightTemp = LatinIME.scaleSize(heightTemp);
		p = null;
		p = new LinearLayout.LayoutParams(widthTemp, heightTemp);
		controlButton.setLayoutParams(p);
		textSize = (int) controlButton.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);

		UiUtils.applyColorFilterToDrawable(controlButton.getBackground());
		controlButton.setSoundEffectsEnabled(false);
		controlButton.setOnClickListener(this);
		controlButton.setTextColor(KeyboardTheme.voiceButtonTextColor);
		controlButton.setTypeface(app.getTypeface(true));
		controlButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		closeButton = (Button) contentView.findViewById(R.id.voice_close_id);

		widthTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_button_width);
		widthTemp = LatinIME.scaleSize(widthTemp);
		heightTemp = context.getResources().getDimensionPixelSize(R.dimen.voice_button_height);
		heightTemp = LatinIME.scaleSize(heightTemp);
		p = null;
		p = new LinearLayout.LayoutParams(widthTemp, heightTemp);
		closeButton.setLayoutParams(p);
		UiUtils.applyColorFilterToDrawable(closeButton.getBackground());
		textSize = (int) closeButton.getTextSize();
		textSize = LatinIME.scaleSize((int) textSize);
		closeButton.setSoundEffectsEnabled(false);
		closeButton.setOnClickListener(this);
		closeButton.setTextColor(KeyboardTheme.voiceButtonTextColor);
		closeButton.setTypeface(app.getTypeface(true));
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		popupWindow = new PopupWindow(contentView);
		popupWindow.setWindowLayoutMode(0, 0);

		if (ThemeManager.isCustomTheme()) {
			// newDrawable gives each button its own instance, so an alpha or filter change on one
			// button's background does not reach the other.
			controlButton.setBackgroundDrawable(KeyboardTheme.voiceButtonBackground.getConstantState().newDrawable());
			closeButton.setBackgroundDrawable(KeyboardTheme.voiceButtonBackground.getConstantState().newDrawable());
		} else {
			controlButton.setBackgroundDrawable(KeyboardTheme.voiceButtonBackground.getConstantState().newDrawable());
			closeButton.setBackgroundDrawable(KeyboardTheme.voiceButtonBackground.getConstantState().newDrawable());
		}
		// This must follow the background assignments above, because setButtonAlpha changes
		// whatever backgrounds the buttons hold at that moment; alpha is the inherited user
		// setting.
		setButtonAlpha(alpha);
	}

	/**
	 * 没有网络时显示提示对话框
	 */
	private void showNoNetDialog() {
		// Does nothing when network use is already enabled; otherwise the dialog lets the user
		// turn it on from inside the keyboard.
		if (!LatinIME.isNetworkEnabled()) {
			CustomDialog dialog = new CustomDialog(ChocolateIME.appContext);
			dialog.setMessage(context.getString(R.string.prompt));
			// The template receives four strings in this order, so its placeholders must match
			// that count and order.
			String message = String.format(context.getString(R.string.common_setting_no_net_prompt),
					context.getString(R.string.common_setting_no_net_prompt_open),
					context.getString(R.string.voice_title),
					context.getString(R.string.common_setting_no_net_prompt_second),
					context.getString(R.string.common_setting_no_net_prompt_open));
			dialog.showMessage(message);
			dialog.setNegativeButton(R.string.cancel, new NoNetCancelListener(this));
			dialog.setPositiveButton(R.string.ok, new NoNetOkListener(this));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog has no activity window behind it, so it is attached to the keyboard
			// window's token as an attached dialog; without a valid token Android refuses to show
			// it.
			lp.token = ime.getKeyboardWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			// FLAG_ALT_FOCUSABLE_IM stops the dialog from interacting with the input method as an
			// ordinary focusable window would.
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
		}
	}

	/**
	 * 设置透明度
	 * 
	 * @param transparency
	 *            usr setting value
	 */
	private void setButtonAlpha(int transparency) {
		// The three button backgrounds get the same alpha, on the 0 to 255 scale of
		// Drawable.setAlpha; each background must be non-null, which initViews ensures by setting
		// them first.
		Drawable background = null;
		background = modeButton.getBackground();
		background.setAlpha(transparency);

		background = controlButton.getBackground();
		background.setAlpha(transparency);

		background = closeButton.getBackground();
		background.setAlpha(transparency);

		// With geek mode off the list is fully opaque; with geek mode on it is opaque only for
		// custom themes and fully transparent otherwise.
		if (GeekActivity.GeekModeConfig.isGeekModeEnabled()) {
			// 如果是自定义皮肤的话，下拉菜单的背景不透明
			if (ThemeManager.isCustomTheme()) {
				modeList.getBackground().setAlpha(255);
			} else {
				// 非自定义皮肤的话，下拉菜单的背景为透明
				modeList.getBackground().setAlpha(0);
			}
		} else {
			modeList.getBackground().setAlpha(255);
		}
	}

	/**
	 * 点击的事件
	 * 
	 * @param v
	 *            按钮的视图
	 */
	@Override
	public void onClick(View v) {
		// Feedback is given on every click, including ids that fall through to default.
		ime.performKeyFeedback();
		int id = v.getId();

		switch (id) {
		// Toggles the engine list. Setting the adapter again when the list is shown rebuilds its
		// rows, so the highlighted row matches the current selectedIndex.
		case R.id.voice_mode_id:
			if (modeList != null) {
				if (modeList.getVisibility() == View.VISIBLE) {
					modeList.setVisibility(View.GONE);
				} else {
					modeList.setVisibility(View.VISIBLE);
					modeList.setAdapter(modeAdapter);
				}
			}
			break;
		case R.id.voice_icon_id:
		case R.id.voice_control_id:
			// While the list is open, a tap on the icon or control button only closes the list;
			// otherwise it asks VoiceInput to refresh the engine state.
			if (modeList != null && modeList.getVisibility() == View.VISIBLE) {
				modeList.setVisibility(View.GONE);
			} else {
				VoiceInput.getInstance().refreshEngineState();
			}
			break;
		case R.id.voice_close_id:
		case R.id.voice_close_id_for_popupwindow:
			// Close follows the same rule: the first tap closes an open list, and only a tap with
			// the list already closed restarts listening and dismisses the popup.
			if (modeList != null && modeList.getVisibility() == View.VISIBLE) {
				modeList.setVisibility(View.GONE);
			} else {
				VoiceInput.getInstance().restartListening();
				dismiss();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 刷新声音的状态
	 */
	public void refreshState() {
		
		// Every displayed value comes from the VoiceInput singleton rather than from arguments, so
		// any listener can call this after the engine changes. The icon level is the raw engine
		// state.
		iconView.setLevel(VoiceInput.getInstance().getEngineState());
		controlButton.setTypeface(app.getTypeface(true));
		controlButton.setText(VoiceInput.getInstance().getActionText());
		hintView.setTypeface(app.getTypeface(true));
		hintView.setText(VoiceInput.getInstance().getStatusTextDefault());
		modeButton.setTypeface(app.getTypeface(true));
		modeButton.setText(VoiceInput.getInstance().getEngineName());
	}

	@Override
	public void onDataChanged() {

	}

	/**
	 * 重新设置背景，并对各控件重新应用颜色滤镜
	 */
	@Override
	public void refresh() {
		// The background is replaced before super.refresh, and each part is filtered again
		// afterwards; the mode button's background is replaced with the drawable returned by the
		// filter call.
		super.setBackground(KeyboardTheme.voicePopupBackground);
		super.refresh();
		UiUtils.applyColorFilterToDrawable(containerLayout.getBackground());
		UiUtils.applyColorFilterToDrawable(modeList.getBackground());
		UiUtils.applyColorFilterToDrawable(controlButton.getBackground());
		UiUtils.applyColorFilterToDrawable(closeButton.getBackground());

		UiUtils.applyColorFilter(controlButton.getPaint());
		UiUtils.applyColorFilter(closeButton.getPaint());
		UiUtils.applyColorFilter(hintView.getPaint());
		UiUtils.applyColorFilter(modeButton.getPaint());
		modeButton.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(modeButton.getBackground()));
		UiUtils.applyColorFilterToDrawable(modeList.getDivider());
		// getCompoundDrawables returns four slots (left, top, right, bottom), but initViews sets
		// only the right arrow, so the null slots are skipped.
		Drawable[] imgs = modeButton.getCompoundDrawables();
		for (Drawable img : imgs) {
			if (img != null) {
				UiUtils.applyColorFilterToDrawable(img);
			}
		}
	}

	/**
	 * 关闭悬浮的窗口，并恢复打开时保存的等级
	 */
	@Override
	public void dismiss() {
		// The list is hidden, the icon reset and the engine listener cleared before listening
		// restarts, so this popup is no longer the registered listener during the restart. The
		// saved level is restored before the window closes.
		if (modeList.getVisibility() == View.VISIBLE) {
			modeList.setVisibility(View.GONE);
		}
		iconView.reset();
		VoiceInput.getInstance().setEngineListener(null);
		VoiceInput.getInstance().restartListening();
		UsrExpCollector.setLevel(savedState);
		super.dismiss();
	}

	/**
	 * 显示窗口，没有网络时弹出提示对话框
	 * 
	 * @param parent
	 *            父亲控件
	 * @param gravity
	 *            浮动的方向
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The window is shown first; the no-network dialog, when needed, is opened after it.
		super.showAtLocation(parent, gravity, x, y);
		showNoNetDialog();
	}

	/**
	 * Listen to inputmode changing.
	 */
	@Override
	public void onInputModeChanged(boolean isNumberKeyboardShown) {

	}

	/**
	 * 语音模式列表的适配器
	 * 
	 * 
	 */
	class ModeListAdapter extends BaseAdapter {

		/**
		 * 所属的浮动窗口
		 */
		final VoiceModePopup popup = VoiceModePopup.this;

		/**
		 * 声音可选择的模式
		 */
		private String[] modes;

		/**
		 * 选择的列表索引
		 */
		int selectedIndex;

		/**
		 * 声音列表适配器的构造器
		 * 
		 * @param modes
		 *            模式
		 * @param selectedIndex
		 *            选择索引
		 */
		public ModeListAdapter(String[] modes, int selectedIndex) {
			// modes may be null, and getCount then reports zero rows. selectedIndex is the
			// highlighted row, and ModeItemClickListener updates it.
			this.modes = modes;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return modes == null ? 0 : modes.length;
		}

		@Override
		public Object getItem(int position) {
			// position must lie within modes, because no bounds check is made here.
			return modes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ModeViewHolder holder = null;
			// Rows are recycled through the ModeViewHolder tag. A new row is inflated and its text
			// scaled only once, so a reused row keeps the size from its first inflation instead of
			// being scaled again.
			if (convertView == null) {
				convertView = ChocolateIME.layoutInflater.inflate(R.layout.custom_dialog_item, null);
				holder  = new ModeViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.custom_dialog_text_id);
				 
				int textSize = (int) holder.label.getTextSize();
				// 根据分辨率动态调整文字大小
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(textSize));

				convertView.setTag(holder);
			}
			else {
				holder = (ModeViewHolder) convertView.getTag();
			}

			// Background, text, typeface, color, listener and alpha are set on every call, because
			// a recycled row may have shown another position. For example, a row first drawn as
			// the selected position 0 and reused for position 2 gets the plain item color.
			if (position == selectedIndex) {
				convertView.setBackgroundDrawable(new ColorDrawable(UiUtils
						.tintColor(KeyboardTheme.voiceModeSelectedColor)));
			} else {
				convertView.setBackgroundDrawable(new ColorDrawable(UiUtils
						.tintColor(KeyboardTheme.voiceModeItemColor)));
			}

			holder.label.setText(modes[position]);

			// The paint color filter is applied only when the context is not an Activity.
			if (!(context instanceof Activity)) {
				Paint cPaint = holder.label.getPaint();
				UiUtils.applyColorFilter(cPaint);
			}

			holder.label.setTypeface(app.getTypeface(true));
			holder.label.setTextColor(KeyboardTheme.voiceModeTextColor);

			convertView.setSoundEffectsEnabled(false);
			// A new listener carrying this row's position is attached on each bind, replacing the
			// one from the row's previous position.
			convertView.setOnClickListener(new ModeItemClickListener(this, position));

			// Each row receives a fresh ColorDrawable above, so this alpha affects only this row.
			convertView.getBackground().setAlpha(alpha);

			return convertView;
		}
	}

	/**
	 * 语音模式列表项的视图缓存
	 * 
	 */
	static class ModeViewHolder {
		/**
		 * 文字标签
		 */
		TextView label;
		/**
		 * 图片视图
		 */
		ImageView icon;
	}
}
