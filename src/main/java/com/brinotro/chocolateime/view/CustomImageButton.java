/*
 * An ImageButton measured as a square: it settles on one size and passes the same measure spec for
 * both width and height.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * @Description : 宽高使用相同尺寸测量的ImageButton
 */
public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// When the width is not an exact positive size, an exact positive height replaces it;
		// otherwise the larger of the two sizes is used.
		if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0) {
			if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
				widthSize = heightSize;
			}else if (widthSize <= heightSize) {
				widthSize = heightSize;
			}
		}
		
		// Builds an AT_MOST spec from that size, then subtracts the top and bottom padding from
		// the packed value, which reduces the size part as long as the size exceeds the padding.
		int targetWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST) - getPaddingTop() - getPaddingBottom();
		int targetHeight = targetWidth;
		super.onMeasure(targetWidth, targetHeight);
	}
}
