/*
 * An ImageView that adds nothing of its own; each constructor passes its arguments unchanged to
 * the matching ImageView constructor, so both code and layout inflation can create it.
 */
package com.brinotro.chocolateime.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that OverlapImageView draws its badge over.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
