/*
 * Editing popup that turns taps on cursor-movement, selection, clipboard, delete and enter buttons
 * into actions. Most go to the shared ImeSession singleton; delete and enter become calls on the
 * ime. Construction inflates the layout, binds and themes the buttons, then copies the session's
 * state onto them. Every click and every onDataChanged call copies that state again, so the
 * buttons follow what the session allows. Holding delete works through handler message 0: a long
 * press posts it, lifting the finger removes it, and dismiss removes it before resetting the
 * session. refresh reapplies the theme background, alpha and color filters.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.edit.ImeSession;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class EditTextPopup extends BasePopupWindow2 implements View.OnClickListener {

	/**
	 * Parent of the buttons. refresh gives its background alpha and a color filter, and
	 * scaleTextSizes walks it to scale every label.
	 */
	private LinearLayout buttonContainer;
	private ImageButton leftButton;
	private ImageButton upButton;
	private ImageButton rightButton;
	private ImageButton downButton;
	private ImageButton rightAllButton;
	private ImageButton leftAllButton;

	private Button copyButton;
	private Button selectButton;
	private Button pasteButton;
	private Button cutButton;
	private Button selectAllButton;
	private ImageButton deleteButton;
	private ImageButton enterButton;
	
	private View contentView;
	
	/**
	 * Shared session. Its can* and isSelecting queries drive updateEnabledState, performAction
	 * changes it, and dismiss resets it.
	 */
	private ImeSession selectionController = ImeSession.getInstance();
	
	public EditTextPopup(Context context, LatinIME ime, int alpha, int defaultHeight) {
		super(context, ime, alpha, defaultHeight);
		contentView = KeyboardTheme.createInflater(context).inflate(R.layout.textedit_popup_window, null);
		bindViews();
		setContentView(contentView);
		// Must run after bindViews, which fills the button fields this method dereferences.
		updateEnabledState();
	}
	
	/**
	 * Every cast assumes the view type the layout declares for that id; a mismatch throws
	 * ClassCastException during construction.
	 */
	private void bindViews() {
		buttonContainer = (LinearLayout)contentView.findViewById(R.id.edittext_button_container);
		leftButton = (ImageButton)contentView.findViewById(R.id.imgbtn_left);
		upButton = (ImageButton)contentView.findViewById(R.id.imgbtn_up);
		rightButton = (ImageButton)contentView.findViewById(R.id.imgbtn_right);
		downButton = (ImageButton)contentView.findViewById(R.id.imgbtn_down);

		leftAllButton = (ImageButton)contentView.findViewById(R.id.imgbtn_left_all);
		rightAllButton = (ImageButton)contentView.findViewById(R.id.imgbtn_right_all);

		copyButton = (Button)contentView.findViewById(R.id.btn_copy);
		pasteButton = (Button)contentView.findViewById(R.id.btn_paste);
		selectButton = (Button)contentView.findViewById(R.id.btn_select);
		cutButton = (Button)contentView.findViewById(R.id.btn_cut);
		selectAllButton = (Button)contentView.findViewById(R.id.btn_select_all);
		deleteButton = (ImageButton)contentView.findViewById(R.id.imgbtn_delete);
		enterButton = (ImageButton)contentView.findViewById(R.id.imgbtn_enter);

		// Without a custom theme, icons, backgrounds and colors stay as inflated from the layout.
		// The typefaces, sizes, sounds and listeners below are applied in both cases.
		if(ThemeManager.isCustomTheme()) {
			leftButton.setImageDrawable(KeyboardTheme.editLeftIcon);
			upButton.setImageDrawable(KeyboardTheme.editUpIcon);
			rightButton.setImageDrawable(KeyboardTheme.editRightIcon);
			downButton.setImageDrawable(KeyboardTheme.editDownIcon);
			leftAllButton.setImageDrawable(KeyboardTheme.editLeftAllIcon);
			rightAllButton.setImageDrawable(KeyboardTheme.editRightAllIcon);
			
			// Each movement button gets its own drawable, built from the theme drawable's constant
			// state rather than the shared object itself.
			leftButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			upButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			rightButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			downButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			leftAllButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			rightAllButton.setBackgroundDrawable(KeyboardTheme.editArrowBackground.getConstantState().newDrawable());
			selectButton.setBackgroundDrawable(KeyboardTheme.editSelectBackground);

			copyButton.setBackgroundDrawable(KeyboardTheme.createKeyDrawable());
			pasteButton.setBackgroundDrawable(KeyboardTheme.createKeyDrawable());
			selectAllButton.setBackgroundDrawable(KeyboardTheme.createKeyDrawable());
			cutButton.setBackgroundDrawable(KeyboardTheme.createKeyDrawable());
			deleteButton.setBackgroundDrawable(KeyboardTheme.createFunctionKeyDrawable());
			enterButton.setBackgroundDrawable(KeyboardTheme.createFunctionKeyDrawable());

			deleteButton.setImageDrawable(KeyboardTheme.deleteIcon.getConstantState().newDrawable());
			enterButton.setImageDrawable(KeyboardTheme.enterDrawable.getConstantState().newDrawable());
			
			copyButton.setTextColor(KeyboardTheme.editTextColor);
			pasteButton.setTextColor(KeyboardTheme.editTextColor);
			selectAllButton.setTextColor(KeyboardTheme.editTextColor);
			cutButton.setTextColor(KeyboardTheme.editTextColor);
			selectButton.setTextColor(KeyboardTheme.editSelectTextColor);
		}
		
		// app, like alpha used below, is an inherited field.
		copyButton.setTypeface(app.getTypeface(true, false, true));
		pasteButton.setTypeface(app.getTypeface(true, false, true));
		selectButton.setTypeface(app.getTypeface(true, false, true));
		cutButton.setTypeface(app.getTypeface(true, false, true));
		selectAllButton.setTypeface(app.getTypeface(true, false, true));
		
		// getTextSize returns pixels, so the scaled value is set with COMPLEX_UNIT_PX to avoid a
		// second density conversion.
		selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleTextSize(selectButton.getTextSize()));
		
		scaleTextSizes(buttonContainer);
		
		// onClick plays the ime's own key feedback, so the framework click sound is turned off to
		// avoid playing two sounds per tap.
		leftButton.setSoundEffectsEnabled(false);
		upButton.setSoundEffectsEnabled(false);
		rightButton.setSoundEffectsEnabled(false);
		downButton.setSoundEffectsEnabled(false);
		leftAllButton.setSoundEffectsEnabled(false);
		rightAllButton.setSoundEffectsEnabled(false);
		copyButton.setSoundEffectsEnabled(false);
		pasteButton.setSoundEffectsEnabled(false);
		selectButton.setSoundEffectsEnabled(false);
		cutButton.setSoundEffectsEnabled(false);
		selectAllButton.setSoundEffectsEnabled(false);
		deleteButton.setSoundEffectsEnabled(false);
		enterButton.setSoundEffectsEnabled(false);
		
		leftButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		leftAllButton.setOnClickListener(this);
		rightAllButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		// Delete keeps its plain click listener too. A tap deletes once through ime.handleDelete,
		// while a hold is driven by handler message 0.
		deleteButton.setOnLongClickListener(new DeleteLongClickListener(this));
		deleteButton.setOnTouchListener(new DeleteTouchListener(this));

		applyAlpha(alpha);
	}
	
	/**
	 * The six movement buttons are null-checked. Select, copy, paste, select-all, cut, delete and
	 * enter must each have a background, or this throws NullPointerException.
	 */
	private void applyAlpha(int a) {
		Drawable bg = leftButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}
		bg = upButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}
		bg = rightButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}
		bg = downButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}
		
		selectButton.getBackground().setAlpha(a);
		copyButton.getBackground().setAlpha(a);
		pasteButton.getBackground().setAlpha(a);
		selectAllButton.getBackground().setAlpha(a);
		cutButton.getBackground().setAlpha(a);
		deleteButton.getBackground().setAlpha(a);
		enterButton.getBackground().setAlpha(a);
		
		bg = leftAllButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}
		bg = rightAllButton.getBackground();
		if (bg != null) {
			bg.setAlpha(a);
		}

	}
	
	/**
	 * Copies the session's state onto the buttons. Enabled flags come from the can* queries. While
	 * selecting, the select button and all six movement buttons are marked selected, and the
	 * select label reads cancel_select instead of select.
	 */
	private void updateEnabledState() {
		selectionController.canCopy();
		copyButton.setEnabled(selectionController.canCopy());
		pasteButton.setEnabled(selectionController.canPaste());
		selectButton.setEnabled(selectionController.canSelect());
		cutButton.setEnabled(selectionController.canCut());
		selectAllButton.setEnabled(selectionController.canSelectAll());
		selectButton.setSelected(selectionController.isSelecting());
		selectButton.setText(context.getResources().getString(selectionController.isSelecting()?R.string.cancel_select:R.string.select));
		leftButton.setSelected(selectionController.isSelecting());
		upButton.setSelected(selectionController.isSelecting());
		rightButton.setSelected(selectionController.isSelecting());
		downButton.setSelected(selectionController.isSelecting());
		leftAllButton.setSelected(selectionController.isSelecting());
		rightAllButton.setSelected(selectionController.isSelecting());
	}
	
	@Override
	public void onDataChanged() {
		updateEnabledState();
	}
	
	/**
	 * Plays feedback first for every click, then dispatches by view id. Each session button passes
	 * a fixed integer code whose meaning lives in ImeSession, so each code must match what
	 * performAction expects there. An unmatched id only plays feedback and resyncs.
	 */
	@Override
	public void onClick(View v) {
		ime.playKeyFeedback();
		switch (v.getId()) {
		case R.id.imgbtn_left:
			selectionController.performAction(3);
			break;
		case R.id.imgbtn_up:
			selectionController.performAction(1);
			break;
		case R.id.imgbtn_right:
			selectionController.performAction(5);
			break;
		case R.id.imgbtn_down:
			selectionController.performAction(7);
			break;
		case R.id.imgbtn_left_all:
			selectionController.performAction(9);
			break;
		case R.id.imgbtn_right_all:
			selectionController.performAction(10);
			break;
		case R.id.btn_select:
			selectionController.performAction(4);
			break;
		case R.id.btn_copy:
			selectionController.performAction(0);
			break;
		case R.id.btn_select_all:
			selectionController.performAction(8);
			break;
		case R.id.btn_cut:
			selectionController.performAction(6);
			break;
		case R.id.btn_paste:
			selectionController.performAction(2);
			break;
		case R.id.imgbtn_delete:
			ime.handleDelete();
			break;
		case R.id.imgbtn_enter:
			ime.sendKeyChar('\n');
			break;
		}
		// Resynced after every click because the action may change what the session allows, such
		// as whether copy or cut is enabled.
		updateEnabledState();
	}
	
	/**
	 * Sets the theme popup background before running the base refresh. Then it reapplies alpha to
	 * the container background, and color filters to every button background, the eight image
	 * buttons' icons and the five text buttons' paints.
	 */
	@Override
	public void refresh() {
		super.setBackground(KeyboardTheme.popupBackground);
		super.refresh();
		
		// The container background is used without a null check, so the layout must supply one.
		Drawable selectableDrawable = buttonContainer.getBackground();
		selectableDrawable.setAlpha(alpha);
		// The returned drawable is set as the new container background.
		selectableDrawable = UiUtils.applyColorFilterToDrawable(selectableDrawable);
		buttonContainer.setBackgroundDrawable(selectableDrawable);
		
		
		UiUtils.applyColorFilterToDrawable(leftButton.getBackground());
		UiUtils.applyColorFilterToDrawable(upButton.getBackground());
		UiUtils.applyColorFilterToDrawable(rightButton.getBackground());
		UiUtils.applyColorFilterToDrawable(downButton.getBackground());
		UiUtils.applyColorFilterToDrawable(leftAllButton.getBackground());
		UiUtils.applyColorFilterToDrawable(rightAllButton.getBackground());
		UiUtils.applyColorFilterToDrawable(copyButton.getBackground());
		UiUtils.applyColorFilterToDrawable(pasteButton.getBackground());
		UiUtils.applyColorFilterToDrawable(selectButton.getBackground());
		UiUtils.applyColorFilterToDrawable(cutButton.getBackground());
		UiUtils.applyColorFilterToDrawable(selectAllButton.getBackground());
		UiUtils.applyColorFilterToDrawable(deleteButton.getBackground());
		UiUtils.applyColorFilterToDrawable(enterButton.getBackground());
		
		UiUtils.applyColorFilterToDrawable(leftButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(upButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(rightButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(downButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(leftAllButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(rightAllButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(deleteButton.getDrawable());
		UiUtils.applyColorFilterToDrawable(enterButton.getDrawable());
		
		// Text buttons are filtered through their Paint because their labels are text, not
		// drawables.
		UiUtils.applyColorFilter(copyButton.getPaint());
		UiUtils.applyColorFilter(pasteButton.getPaint());
		UiUtils.applyColorFilter(selectButton.getPaint());
		UiUtils.applyColorFilter(cutButton.getPaint());
		UiUtils.applyColorFilter(selectAllButton.getPaint());
	}

	/**
	 * Removes pending message 0 first, so a hold on delete cannot outlast the popup. Next it
	 * resets the shared session so its state does not carry into the next showing. Only then does
	 * the base close the window.
	 */
	@Override
	public void dismiss() {
		handler.removeMessages(0);
		ImeSession.getInstance().reset();
		super.dismiss();
	}

	/**
	 * Walks the container depth-first, rescaling each TextView child's pixel size and recursing
	 * into nested groups.
	 */
	protected void scaleTextSizes(ViewGroup container) {
		View view;
		for (int i = 0; i < container.getChildCount(); i++) {
			view = container.getChildAt(i);
			if (view instanceof TextView) {
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleTextSize(((TextView)view).getTextSize()));
			} else if (view instanceof Button) {
				((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleTextSize(((Button)view).getTextSize()));
			} else if (view instanceof ViewGroup) {
				scaleTextSizes((ViewGroup)view);
			}
		}
	}
}
