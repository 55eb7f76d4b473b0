/*
 * Draws the standard gesture overlay and then paints a mask image across its top, so the mask
 * always sits above any drawn strokes. The mask is loaded from the application-wide context
 * whenever a view is created, so that context must already be set.
 */
package com.brinotro.chocolateime.handwriting;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class CustomGestureOverlayView extends GestureOverlayView {

	private Drawable maskDrawable = ChocolateIME.appContext.getResources().getDrawable(R.drawable.hand_writing_mask);

	public CustomGestureOverlayView(Context context) {
		super(context);
	}

	public CustomGestureOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGestureOverlayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int wdMaskHeight = maskDrawable.getIntrinsicHeight();
		int h = wdMaskHeight;

		int wdMaskY = 0;

		// Bounds span the full view width and the mask's own height from y 0. For example, a mask
		// 40 pixels tall covers rows 0 to 40.
		maskDrawable.setBounds(0, wdMaskY, getWidth(), wdMaskY + h);
		maskDrawable.draw(canvas);
	}
}
