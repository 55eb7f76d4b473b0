/*
 * Draws the button as usual, then strokes vertical divider lines on top in the tinted theme
 * divider color: one along the right edge and, when enabled, one along the left. Two flags set
 * through the setters pick the line length and whether the left line is drawn, and they apply at
 * the next draw.
 */
package com.brinotro.chocolateime.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;

public class DrawLineButton extends Button{

	private boolean halfHeightLine = true;
	private boolean firstLastLine = false;
	/**
	 * Shared anti-aliased paint; each constructor creates it, and onDraw recolours it before any
	 * line is stroked.
	 */
	private Paint paint ;
	
	public DrawLineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public DrawLineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public DrawLineButton(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		int color = UiUtils.tintColor(KeyboardTheme.secondMenuDividerColor);
		paint.setColor(color);
		super.onDraw(canvas);
		// Half height spans the middle half of the button: for h = 40 the line runs from y = 10 to
		// y = 30.
		if(halfHeightLine){
			if(firstLastLine){
				canvas.drawLine(0, h/4, 0, h*3/4, paint);
			}
			canvas.drawLine(w, h/4, w, h*3/4, paint);
		}else{
			if(firstLastLine){
				canvas.drawLine(0, 0, 0, h, paint);
			}
			canvas.drawLine(w, 0, w, h, paint);
		}
		
	}
	
	public void setmHalfHeightLine(boolean mHalfHeightLine) {
		this.halfHeightLine = mHalfHeightLine;
	}
	
	public void setFirstLastLine(boolean firstLastLine) {
		this.firstLastLine = firstLastLine;
	}

}
