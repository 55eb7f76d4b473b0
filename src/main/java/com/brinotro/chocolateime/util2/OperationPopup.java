/*
 * Shows a row of up to six icon buttons in a transparent popup. The constructor inflates the
 * layout and hides every button. Callers then fill slots 0 to 5 with setButton, in the order
 * contact, upload, delete, remove, preview, search, and showAtAnchor sizes the window and places
 * the visible row near a touch point. OutsideTouchListener, installed as the touch interceptor,
 * dismisses the popup when a release lands outside all the buttons, and hideAllButtons hides the
 * slots and drops their listeners.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.view.CustomTextImage;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class OperationPopup extends PopupWindow {
	private Context context;
	private Resources resources;
	private View anchorView;
	private View contentView;
	private CandidateView primaryCandidateView;
	private CandidateView secondaryCandidateView;
	private List<CustomTextImage> buttons = new ArrayList<CustomTextImage>();
	private View.OnTouchListener touchListener = new OutsideTouchListener(this);
	private LatinIME ime;
	/**
	 * Package-private so OutsideTouchListener can read their bounds.
	 */
	CustomTextImage contactButton;
	CustomTextImage uploadButton;
	CustomTextImage deleteButton;
	CustomTextImage removeButton;
	CustomTextImage previewButton;
	CustomTextImage searchButton;

	@SuppressWarnings("deprecation")
	public OperationPopup(Context context, View anchorView, LatinIME ime) {
		super(context);
		this.context = context;
		this.resources = context.getResources();
		this.anchorView = anchorView;
		this.ime = ime;
		
		// The real size is set in showAtAnchor through setWidth and setHeight or update.
		setWindowLayoutMode(0, 0);
		setBackgroundDrawable(resources.getDrawable(R.drawable.popup_window_full_trans_background));
		setAnimationStyle(android.R.style.Animation_InputMethod);  // 设置动画效果
		// Outside touches reach the interceptor, which decides whether to dismiss.
		setOutsideTouchable(true);
		setTouchInterceptor(touchListener);
		
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.popup_operation, null);

		setContentView(contentView);

		contactButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn1);
		Drawable contactButtonDrawable = resources.getDrawable(R.drawable.operation_contact);
		contactButton.setImageDrawable(contactButtonDrawable);
		contactButton.setVisibility(View.GONE);
		
		uploadButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn2);
		Drawable uploadButtonDrawable = resources.getDrawable(R.drawable.operation_upload_scenegrid);
		uploadButton.setImageDrawable(uploadButtonDrawable);
		uploadButton.setVisibility(View.GONE);
		
		deleteButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn3);
		Drawable deleteButtonDrawable = resources.getDrawable(R.drawable.operation_delete);
		deleteButton.setImageDrawable(deleteButtonDrawable);
		deleteButton.setVisibility(View.GONE);
		
		removeButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn4);
		Drawable removeButtonDrawable = resources.getDrawable(R.drawable.operation_remove_btn);
		removeButton.setImageDrawable(removeButtonDrawable);
		removeButton.setVisibility(View.GONE);
		
		previewButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn5);
		Drawable previewButtonDrawable = resources.getDrawable(R.drawable.operation_preview);
		previewButton.setImageDrawable(previewButtonDrawable);
		previewButton.setVisibility(View.GONE);
		
		searchButton = (CustomTextImage)contentView.findViewById(R.id.operationBtn6);
		Drawable searchButtonDrawable = resources.getDrawable(R.drawable.operation_search);
		searchButton.setImageDrawable(searchButtonDrawable);
		searchButton.setVisibility(View.GONE);
		
		contactButton.setSoundEffectsEnabled(false);
		uploadButton.setSoundEffectsEnabled(false);
		deleteButton.setSoundEffectsEnabled(false);
		removeButton.setSoundEffectsEnabled(false);
		previewButton.setSoundEffectsEnabled(false);
		searchButton.setSoundEffectsEnabled(false);
		
		// The list order defines the index that setButton uses: 0 is contact, 5 is search.
		buttons.add(contactButton);
		buttons.add(uploadButton);
		buttons.add(deleteButton);
		buttons.add(removeButton);
		buttons.add(previewButton);
		buttons.add(searchButton);
	}

	/**
	 * An index past the last button is ignored, and a null drawable or listener keeps the current
	 * one.
	 */
	public void setButton(int index, int visibility, Drawable drawable, View.OnClickListener onClickListener) {
		if (index < buttons.size()) {
			CustomTextImage button = buttons.get(index);

			button.setVisibility(visibility);
			if (drawable != null) {
				button.setImageDrawable(drawable);
			}
			if (onClickListener != null) {
				button.setOnClickListener(onClickListener);
			}
		}
	}
	
	/**
	 * Also removes the click listeners, so a slot shown later without a new listener does nothing
	 * when tapped.
	 */
	public void hideAllButtons() {
		for (CustomTextImage button : buttons) {
			button.setVisibility(View.GONE);
			button.setOnClickListener(null);
		}
	}
	/**
	 * x, y, width and height describe the popup area, with y offset by the anchor's position in
	 * its window; (x1, y1) is the point inside that area the button row is centred on.
	 */
	public void showAtAnchor(int x, int y, int width, int height, int x1, int y1) {		
		int buttonTotalWidth = 0;			
		// Only visible buttons are tinted and counted; the row width is the sum of their
		// background widths.
		if (contactButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(contactButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(contactButton.getBackground());
			buttonTotalWidth += contactButton.getBackground().getIntrinsicWidth();
		}
		if (uploadButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(uploadButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(uploadButton.getBackground());
			buttonTotalWidth += uploadButton.getBackground().getIntrinsicWidth();
		}
		if (deleteButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(deleteButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(deleteButton.getBackground());
			buttonTotalWidth += deleteButton.getBackground().getIntrinsicWidth();
		}
		if (removeButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(removeButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(removeButton.getBackground());
			buttonTotalWidth += removeButton.getBackground().getIntrinsicWidth();
		}
		if (previewButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(previewButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(previewButton.getBackground());
			buttonTotalWidth += previewButton.getBackground().getIntrinsicWidth();
		}
		if (searchButton.getVisibility() == View.VISIBLE) {
			UiUtils.applyColorFilterToDrawable(searchButton.getDrawable());
			UiUtils.applyColorFilterToDrawable(searchButton.getBackground());
			buttonTotalWidth += searchButton.getBackground().getIntrinsicWidth();
		}		
		
		// With no visible button, the popup is neither shown nor updated.
		if (buttonTotalWidth == 0)
		{
			return;
		}
				
		buttonTotalWidth += UiUtils.dpToPixels(5.0F);
		
		// Row height comes from the first button's background whether or not that button is
		// visible, plus 5 dp of margin.
		int buttonHeight = contactButton.getBackground().getIntrinsicHeight();
		buttonHeight += UiUtils.dpToPixels(5.0F);
		
		// Moves the window top up by one button height and adds half a button height, so the
		// bottom edge ends half a button above where it was.
		y = y - buttonHeight;
		height = height + buttonHeight / 2;
		
		
		int anchorPosition[] = new int[2];
		anchorView.getLocationInWindow(anchorPosition);

		// Center the buttons on (x1, y1), clamped to the popup area
		int left = Math.max(0, (int)(x1 - buttonTotalWidth / 2));
		// Example: with x1 400, a row width of 200 and width 600, left is 300; x1 550 would give
		// 450, clamped to 400 so the row ends at the right edge.
		left = Math.min(left, (int)(width -  buttonTotalWidth));

		int top = Math.max(0, y1 - buttonHeight / 2);
		top = Math.min(top, height - buttonHeight);
		// Padding moves the row inside the content view instead of moving the window.
		contentView.setPadding(left, top, 0, 0);

		try {
			// An open popup is moved and resized in place; a closed one is sized and then shown.
			if (this.isShowing()) {
				this.update(x, y+anchorPosition[1], width, height);
			} else {	
				setWidth(width);
				setHeight(height);
				showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y + anchorPosition[1]);
			}		
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
}
