/*
 * A text view that can draw a badge drawable beside its text and always strokes half-height
 * divider lines at its left and right edges in the tinted theme divider color. The badge position
 * is estimated from the text, not measured: width is character count times text size, and height
 * is the text size. The badge and paint are set up once in the constructors; the visibility flag
 * is read on each draw.
 */
package com.brinotro.chocolateime.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class OverlapTextView extends CustomTextView{
	
	private Context context;
	private Drawable badgeDrawable;
	private boolean badgeVisible = false;
	private Paint paint;
	
	public OverlapTextView(Context context) {
		super(context);
		this.context = context;
		loadLineResources();
	}

	public OverlapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadLineResources();
	}

	public OverlapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadLineResources();
	}
	
	private void loadLineResources(){
		paint = new Paint();
		paint.setAntiAlias(true);
		
		badgeDrawable = context.getResources().getDrawable(R.drawable.new_flag);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(badgeVisible){
			final int h = getHeight();
	        final int w = getWidth();
	        
	        int badgeW = LatinIME.scaleSize(badgeDrawable.getIntrinsicWidth());
	        int badgeH = LatinIME.scaleSize(badgeDrawable.getIntrinsicHeight());
	        
			UiUtils.applyColorFilterToDrawable(badgeDrawable);
			
			CharSequence text = getText();
			
			if (text != null) {
				int viewW, viewH;
				float textSize = getTextSize();
				// For example, 4 characters at size 30 give viewW = 120. In a 200-wide view dx =
				// 160, and a 50-wide badge would end at 210, so it is moved to 150.
				viewW = Math.round(text.length() * textSize);
				viewH = Math.round(getTextSize());
				int dx = (viewW + w)/2;
				// 位置可能超出屏幕,不能直接写死dx，需要判断
				if ((dx + badgeW) > w) {
					dx = w - badgeW;
				}
				int dy = (h - viewH)/2;
				// No dp offsets are applied here, so the badge sits directly above the estimated
				// text top, or at y = 0.
				dy -= badgeH;
				if (dy < 0) {
					dy = 0;
				}
				badgeDrawable.setBounds(dx, dy, dx + badgeW, dy+ badgeH);
				badgeDrawable.draw(canvas);
			}
		}
		final int w = getWidth();
		final int h = getHeight();
		int color = UiUtils.tintColor(KeyboardTheme.secondMenuDividerColor);
		paint.setColor(color);
		canvas.drawLine(0, h/4, 0, h*3/4, paint);
		canvas.drawLine(w, h/4, w, h*3/4, paint);
	}

	public void setBadgeVisible(boolean visible) {
		this.badgeVisible = visible;
	}
}
