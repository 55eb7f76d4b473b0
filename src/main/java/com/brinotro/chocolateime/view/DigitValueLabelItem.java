/*
 * A list row inflated from a layout that holds a label, an optional summary line, a numeric value
 * and plus/minus buttons. The constructor reads the initial label, summary, adjustability and
 * value from the DigitValueLabelItemAttrs styleable by index, then applies them through the same
 * public setters callers use. Each button gets a click handler constructed with this row. The
 * listeners passed to the two setOnButton…ClickListener methods are kept in package-visible
 * fields. The number is held in value and mirrored into the value TextView; nothing in this class
 * changes it except setValue.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

/**
 * @Description :带加减两个按钮的文本标签+summaryView+用于显示积分数值的TextView
 */
public class DigitValueLabelItem extends RelativeLayout {

	/**
	 * Static, so each newly built row overwrites the sizes for all rows; setSummaryTextLarge
	 * switches between them.
	 */
	public static float summaryTextSize;
	public static float labelTextSize;
	
    View.OnClickListener addClickListener;
    View.OnClickListener minusClickListener;

    /**
     * @param listener the addClickListener to set
     */
    public void setOnButtonAddClickListener(OnClickListener listener) {
        this.addClickListener = listener;
    }

    /**
     * @param listener the minusClickListener to set
     */
    public void setOnButtonMinusClickListener(OnClickListener listener) {
        this.minusClickListener = listener;
    }
    

    public DigitValueLabelItem(Context context) {
        this(context, null);
    }

    public DigitValueLabelItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitValueLabelItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.points_common_textview, this);
        labelView = (TextView) v.findViewById(R.id.item_label);
        summaryView = (TextView) v.findViewById(R.id.item_summary);
        valueView = (TextView) v.findViewById(R.id.item_value);
        summaryTextSize = summaryView.getTextSize();
        labelTextSize = labelView.getTextSize();
        addButton = v.findViewById(R.id.common_list_item_editor_plus);
        minusButton = v.findViewById(R.id.common_list_item_editor_minus);

        String label = "";
        String summary = "";
        boolean adjustable = false;
        int value = 0;
        // Attributes are read by index: 0 summary, 1 label, 2 value, 3 adjustable. A missing
        // string comes back as null, which setSummary treats as empty and hides.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitValueLabelItemAttrs);
        if (a != null) {
            label = a.getString(1);
            summary = a.getString(0);
            adjustable = a.getBoolean(3, false);
            value = a.getInteger(2, 0);
            a.recycle();
        }
        setLabel(label);
        setSummary(summary);
        setAdjustable(adjustable);
        setValue(value);
        // Wires the buttons after the initial values are set.
        addButton.setOnClickListener(new PrimaryLabelClickListener(this));
        minusButton.setOnClickListener(new SecondaryLabelClickListener(this));
    }
    
    private TextView labelView;
    private TextView summaryView;
    private TextView valueView;
    private View addButton;
    private View minusButton;
    private int value;

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setLabel(int label) {
        labelView.setText(label);
    }

    public void setSummary(CharSequence summary) {
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }
    }

    /**
     * Takes a string resource id; zero or a negative id hides the summary.
     */
    public void setSummary(int summary) {
        if (summary <= 0) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }
    }

    /**
     * Both buttons always share one visibility, which is why isAdjustable checks only the add
     * button.
     */
    public void setAdjustable(boolean adjustable) {
        int visibility = adjustable ? View.VISIBLE : View.GONE;
        addButton.setVisibility(visibility);
        minusButton.setVisibility(visibility);
    }

    public boolean isAdjustable() {
        return addButton.getVisibility() == View.VISIBLE;
    }

    public void setAddEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    public void setMinusEnabled(boolean enabled) {
        minusButton.setEnabled(enabled);
    }

    public void setValue(int value) {
        this.value = value;
        // Shown as plain decimal text; for example, -3 shows as "-3".
        valueView.setText("" + this.value);
    }

    public int getValue() {
        return this.value;
    }
    
    public void setLabelColor(int color) {
    	labelView.setTextColor(color);
    }
    
    public void setValueColor(int color) {
    	valueView.setTextColor(color);
    }
    
    public void setSummaryTextLarge(boolean large) {
    	// getTextSize returns pixels, so the size is set in pixel units; large uses the label's
    	// size.
    	summaryView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, large ? labelTextSize : summaryTextSize);
    }
}
