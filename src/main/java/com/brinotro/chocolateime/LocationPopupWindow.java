/*
 * Popup that shows the address from LocationService over the keyboard and lets the user insert it
 * or close the popup. Both constructors inflate set_location_layout, cache its views and call
 * updateLayout, which picks the success or failure layout by whether the address is empty and
 * wires the two button listeners. showAtLocation shifts the window vertically from the keyboard
 * and visible-frame heights, then calls applyTheme, which colours the views from KeyboardTheme and
 * lowers the shared panel background alpha; dismiss restores that alpha. The address is read once
 * at construction, so an open popup does not follow later address changes.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 定位窗口
 * 
 */
public class LocationPopupWindow extends PopupWindow{
	/**
	 * Used for strings and dp conversion inside updateLayout and applyTheme.
	 */
	private Context context;
	private ChocolateIME ime;
	/**
	 * Address read once from LocationService; package-private because InsertLocationClickListener
	 * inserts it.
	 */
	String locationText;
	private LinearLayout gravityLayout;
	private Button insertButton,cancelButton;
	/**
	 * Set only by the first constructor; InsertLocationClickListener sends the address to it.
	 */
	LatinIME latinIme;
	/**
	 * Null when the second constructor is used; showAtLocation then measures the frame from the
	 * parent view instead.
	 */
	private CandidateView candidateView;
	private ImageView backgroundView;
	private TextView tipsText,locationNameText,failedText;
	private ImageView logoView,failedLogoView;
	private RelativeLayout tipsTextTwoLayout;
	
	/**
	 * Passes isShow as true, so the insert button is shown whenever an address exists.
	 */
	public LocationPopupWindow(Context context,LatinIME latinIme,ChocolateIME ime, CandidateView candidateView) {
		super(context);
		this.context = context;
		this.ime = ime;
		this.latinIme = latinIme;
		this.candidateView = candidateView;
		locationText = LocationService.getInstance().getAddress();
		Typeface tf = this.ime.getTypeface();
		View parent = LayoutInflater.from(ChocolateIME.appContext).inflate(R.layout.set_location_layout, null);
		backgroundView = (ImageView)parent.findViewById(R.id.location_background);;
		tipsText = (TextView) parent.findViewById(R.id.tips_text);
		tipsText.setTypeface(tf);
		locationNameText = (TextView) parent.findViewById(R.id.location_text);
		logoView = (ImageView)parent.findViewById(R.id.iv_logo);
		tipsTextTwoLayout = (RelativeLayout)parent.findViewById(R.id.tips_text_2);
		failedLogoView = (ImageView)parent.findViewById(R.id.iv_logo_failed);
		failedText = (TextView)parent.findViewById(R.id.location_failed);
		failedText.setTypeface(tf);
		insertButton = (Button)parent.findViewById(R.id.btn_insert_location);
		cancelButton = (Button)parent.findViewById(R.id.btn_cancel_location);
		
		updateLayout(context, parent,true);
		this.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setTouchable(true); 
		// An empty BitmapDrawable background lets setOutsideTouchable(true) dismiss the popup on
		// taps outside it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setContentView(parent);
	}
	
	/**
	 * Leaves latinIme and candidateView null; isShow decides whether a found address can be
	 * inserted or only confirmed with an OK button.
	 */
	public LocationPopupWindow(Context context, ChocolateIME ime, View parent,boolean isShow){
		super(context);
		this.context = context;
		this.ime = ime;
		locationText = LocationService.getInstance().getAddress();
		Typeface tf = this.ime.getTypeface();
		View content = LayoutInflater.from(ChocolateIME.appContext).inflate(R.layout.set_location_layout, null);
		backgroundView = (ImageView)content.findViewById(R.id.location_background);;
		tipsText = (TextView) content.findViewById(R.id.tips_text);
		tipsText.setTypeface(tf);
		locationNameText = (TextView) content.findViewById(R.id.location_text);
		logoView = (ImageView)content.findViewById(R.id.iv_logo);
		tipsTextTwoLayout = (RelativeLayout)content.findViewById(R.id.tips_text_2);
		failedLogoView = (ImageView)content.findViewById(R.id.iv_logo_failed);
		failedText = (TextView)content.findViewById(R.id.location_failed);
		failedText.setTypeface(tf);
		insertButton = (Button)content.findViewById(R.id.btn_insert_location);
		cancelButton = (Button)content.findViewById(R.id.btn_cancel_location);
		
		updateLayout(context, content,isShow);
		this.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setTouchable(true); 
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setContentView(content);
	}
	
	/**
	 * With a null or empty address the failure text and tips_text_2 are shown and the name, logo
	 * and insert button hidden; otherwise the address and logo are shown, and isShow picks between
	 * insert plus Cancel or OK alone.
	 */
	private void updateLayout(Context context,View parent,boolean isShow){
		if(locationText == null || locationText.length() == 0){
			tipsText.setText(context.getString(R.string.location_failed_tips));
			locationNameText.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
			tipsTextTwoLayout.setVisibility(View.VISIBLE);
			failedText.setText(context.getString(R.string.location_failed_tips_text));
			// The cancel button keeps its label from the layout on this path.
			insertButton.setVisibility(View.GONE);
		}else{
			tipsText.setText(context.getString(R.string.location_succeed_tips_here_text));
			locationNameText.setVisibility(View.VISIBLE);
			locationNameText.setText(locationText);
			logoView.setVisibility(View.VISIBLE);
			tipsTextTwoLayout.setVisibility(View.GONE);
			if(isShow){
				insertButton.setVisibility(View.VISIBLE);
				cancelButton.setText(this.context.getResources().getString(R.string.cancel));
			}else{
				insertButton.setVisibility(View.GONE);
				cancelButton.setText(this.context.getResources().getString(R.string.ok));
			}
		}
		
		// Without center alignment the content only gets a 2 dp top padding; with it, the layout's
		// children are centred.
		gravityLayout = (LinearLayout)parent.findViewById(R.id.location_gravity);
		if(!LatinIME.isCenterAligned()){
			gravityLayout.setPadding(0, UiUtils.dpToPixelsWithContext(this.context, 2f), 0, 0);				
		} else {
			gravityLayout.setGravity(Gravity.CENTER);			
		}
		
		// Listeners are attached even to a hidden insert button; each keeps a reference to this
		// popup.
		insertButton.setOnClickListener(new InsertLocationClickListener(this));
		cancelButton.setOnClickListener(new CancelLocationClickListener(this));
	}
	
	/**
	 * Treats the caller's y as an offset added to a computed one: half the keyboard-plus-candidate
	 * height minus half the visible frame height.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		
		Rect rect = new Rect(); 
		View frameView = candidateView != null ? candidateView : parent;
		frameView.getWindowVisibleDisplayFrame(rect);
		int keyboardHeight = 0;
		int locationHeight = 0;
		// This first holds the visible frame's height and is then reused for the final vertical
		// offset.
		int statusBarHeight = rect.bottom - rect.top; 
		
		keyboardHeight = LatinIME.getKeyboardHeight() + LatinIME.getCandidateHeight();
		locationHeight = keyboardHeight / 2;
		// For a 600 px keyboard plus a 100 px candidate bar, locationHeight is 350; with a 1200 px
		// visible frame the offset is 350 - 600 = -250, which is added to y.
		statusBarHeight = locationHeight - (statusBarHeight / 2);
		// The theme is applied on every show, so the colours follow the current KeyboardTheme.
		applyTheme();
		super.showAtLocation(parent, gravity, x, statusBarHeight + y);
	}
	
	/**
	 * Puts the shared panel background back to opaque, since applyTheme set that KeyboardTheme
	 * drawable to alpha 220.
	 */
	@Override
	public void dismiss() {
		KeyboardTheme.panelBackground.setAlpha(255);
		super.dismiss();
	}
	
	public void applyTheme() {
		
		// This is the same drawable object held in KeyboardTheme, so the alpha change reaches
		// every holder of it until dismiss resets it.
		Drawable panelBackground = KeyboardTheme.panelBackground;
		panelBackground.setAlpha(220);
		UiUtils.applyColorFilterToDrawable(panelBackground);
		
		backgroundView.setBackgroundDrawable(panelBackground);
			
			
		cancelButton.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.buttonDrawable));
		cancelButton.setTextColor(KeyboardTheme.buttonTextColor);
		UiUtils.applyColorFilter(cancelButton.getPaint());
		
		
		tipsText.setTextColor(KeyboardTheme.textColor);
		UiUtils.applyColorFilter(tipsText.getPaint());
			
		// Mirrors the branch in updateLayout, styling only the views that branch made visible.
		if(locationText != null && locationText.length() != 0){
			logoView.setImageDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.logoDrawable));
			insertButton.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.buttonDrawable));
			locationNameText.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.inputBackground));
			
			
			locationNameText.setTextColor(KeyboardTheme.locationTextColor);
			UiUtils.applyColorFilter(locationNameText.getPaint());
			insertButton.setTextColor(KeyboardTheme.buttonTextColor);
			UiUtils.applyColorFilter(insertButton.getPaint());
			// The 50 dp top padding goes with the success layout and is cleared to 0 on the
			// failure path.
			tipsText.setPadding(0, UiUtils.dpToPixelsWithContext(context, 50f), 0, 0);
		}else{
			failedLogoView.setImageDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.failedLogoDrawable));
			failedText.setTextColor(KeyboardTheme.failedTextColor);
			UiUtils.applyColorFilter(failedText.getPaint());
			tipsText.setPadding(0, 0, 0, 0);
		}
	}
}
