/*
 * Inflates a settings-row layout into itself and fills it from styled attributes: title, title
 * colour, summary, whether the check box shows and is checked, whether the arrow shows, and an
 * icon. Each setter switches visibility, so absent parts collapse with GONE rather than leaving
 * empty space. setEnabled passes the state on to the title, summary, check box and arrow, but not
 * to the icon.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

public class SettingsItemView extends RelativeLayout {

	private TextView titleView;

	private ImageView iconView;

	private TextView summaryView;

	private ImageView arrowView;

	private CheckBox checkBox;

	public SettingsItemView(Context context) {
		this(context, null);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.settings_item_view, this);
		titleView = (TextView) itemView.findViewById(R.id.setting_item_title);
		summaryView = (TextView) itemView.findViewById(R.id.setting_item_summary);
		checkBox = (CheckBox) itemView.findViewById(R.id.setting_item_checkbox);
		arrowView = (ImageView) itemView.findViewById(R.id.setting_item_arrow);
		iconView = (ImageView) itemView.findViewById(R.id.setting_item_icon);
		String title = "";
		String summary = "";
		ColorStateList tColor = null;
		boolean isCheckBox = false;
		boolean checked = false;
		boolean hasNextLevel = false;
		Drawable icon = null;
		// Attributes are read by index in the styleable. Missing booleans default to false, and
		// missing strings and drawables come back as null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemViewAttrs);
		if (a != null) {
			title = a.getString(3);
			tColor = a.getColorStateList(4);
			summary = a.getString(2);
			isCheckBox = a.getBoolean(1, false);//默认为false，不显示多选框
 			checked = a.getBoolean(0, false);//默认为false，没有被选中
 			hasNextLevel = a.getBoolean(5, false);//默认没有箭头，是else情况不显示箭头
 			icon = a.getDrawable(6);//默认没有icon
			a.recycle();
		}
		setTitle(title);
		// A null colour list is ignored, which keeps the colour set by the layout.
		setTitleColor(tColor);
		setSummary(summary);
		setCheckable(isCheckBox);
		setChecked(checked);
	    setHasNextLevel(hasNextLevel);
	    setIconDrawable(icon);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	public void setTitleColor(int titleColor) {
		titleView.setTextColor(titleColor);
	}
	public void setTitleColor(ColorStateList colorList){
		if(titleView==null||colorList==null){
			return ;
		}
		titleView.setTextColor(colorList);
	}
	
	public void setSummary(String summary) {
		// A null or empty summary hides the line instead of showing blank text.
		if (TextUtils.isEmpty(summary)) {
			summaryView.setVisibility(View.GONE);
		} else {
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText(summary);
		}
	}

	public void setSummary(int summaryId) {
		// Ids of zero or below count as no summary.
		if (summaryId<=0) {
			summaryView.setVisibility(View.GONE);
		} else {
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText(summaryId);
		}
	}
	
	public void setHasNextLevel(boolean hasNextLevel) {
		arrowView.setVisibility(hasNextLevel ? View.VISIBLE : View.GONE);
	}
	
	public void setIconDrawable(Drawable icon) {
		// Null only hides the view; any earlier drawable stays set but is invisible.
		if (icon != null) {
			iconView.setImageDrawable(icon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}
	
	public void setIconDrawable(int resId) {
		// Resource id 0 means no icon.
		if(resId!=0){
			iconView.setImageResource(resId);
			iconView.setVisibility(View.VISIBLE);
		}else{
			iconView.setVisibility(View.GONE);
		}
	}

	public void setCheckable(boolean checkable) {
		checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean checked){
		checkBox.setChecked(checked);
	}

	public void setCheckBoxOnClickListener(OnClickListener listener){
		// Fires for taps on the check box itself, separately from clicks on the whole row.
		checkBox.setOnClickListener(listener);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if(checkBox!=null){
			checkBox.setOnCheckedChangeListener(listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Null checks guard each child before its state is passed on. The icon is left out, so it
		// keeps its current look.
		super.setEnabled(enabled);
		if (titleView != null) {
			titleView.setEnabled(enabled);
		}
		if (summaryView != null) {
			summaryView.setEnabled(enabled);
		}
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
		if (arrowView != null) {
			arrowView.setEnabled(enabled);
		}
	}
}
