/*
 * Keeps a rounded-rectangle outline matching the view's size in the inherited path field, rebuilt
 * whenever the size changes, with the corner radius taken from the styled attribute at index 0.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brinotro.octopusime.R;

public class RoundedCornersImage extends MaskedImage {
	
	private int cornerRadius = 10;

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedCornersImageAttrs);

		// Overwrites the default of 10, so a layout without the attribute gets square corners.
		cornerRadius = a.getDimensionPixelSize(0, 0);

		a.recycle();
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			updatePath(w, h);
		}
	}

	@Override
	public void updatePath(int w, int h) {
		if (path == null) {
			path = new Path();
		}
		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
		// Inverse fill makes the path cover only the area outside the rounded rectangle, which is
		// the four corners.
		path.setFillType(Path.FillType.INVERSE_WINDING);
	}

}
