/*
 * An image view that can draw a small badge drawable near the top-right corner of its image. The
 * badge is loaded once at construction. On each draw while the visibility flag is set, the badge
 * is scaled with LatinIME.scaleSize, colour-filtered and placed as if the current drawable's
 * intrinsic size were centred in the view. When no drawable is set, nothing extra is drawn.
 */
package com.brinotro.chocolateime.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class OverlapImageView extends CustomImageView{
	
	private Context context;
	private Drawable badgeDrawable;
	private boolean badgeVisible = false;
	
	public OverlapImageView(Context context) {
		super(context);
		this.context = context;
		loadBadge();
	}

	public OverlapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadBadge();
	}

	public OverlapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadBadge();
	}
	
	private void loadBadge(){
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
			Drawable viewDrawable = getDrawable();
			UiUtils.applyColorFilterToDrawable(badgeDrawable);
			if (viewDrawable != null) {
				int viewW, viewH;
				viewW = viewDrawable.getIntrinsicWidth();
				viewH = viewDrawable.getIntrinsicHeight();
				// Start at the right edge of a horizontally centred image. In a view 100 wide with
				// an image 40 wide, dx = 70. A 20-wide badge then ends at 90, inside the view, so
				// it is pulled 3 dp further left.
				int dx = (viewW + w)/2 ;
				// 位置可能超出屏幕,不能直接写死dx，需要判断
				if ((dx + badgeW) > w) {
					dx = w - badgeW;
				} else {
					dx -= UiUtils.dpToPixels(3.0F);
				}
				// dy puts the badge just above the image's top edge, clamps it to 0, and then
				// pushes it 2 dp down.
				int dy = (h - viewH)/2;
				dy -= badgeH;
				if (dy < 0) {
					dy = 0;
				}
				dy += UiUtils.dpToPixels(2.0F);
				badgeDrawable.setBounds(dx, dy, dx + badgeW, dy+ badgeH);
				badgeDrawable.draw(canvas);
			}
		}
		
	}

	public void setBadgeVisible(boolean visible) {
		this.badgeVisible = visible;
	}
}
