/*
 * An ImageButton that paints extra content on top of its normal drawing: a single tinted icon
 * resource, a list of icons from resource ids or drawables with optional target rectangles, or a
 * frame animation, plus an optional centred text label. Each content setter clears the other
 * sources, and onDraw checks them in the order single icon, icon list, animation. For an
 * animation, a background thread started by setAnimId sleeps for each frame's duration and calls
 * postInvalidate. That call marks the view so the next onDraw moves frameIndex forward.
 * stopAnimation and releaseAnimation end the loop through stopRequested.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.umeng.analytics.MobclickAgent;

public class CustomTextImage extends ImageButton implements Runnable {

    /**
     * Static, so it is shared by all instances; it guards the frame step in onDraw.
     */
    private static final Object animLock = new Object();
    
    private String text = null;
    private Paint textPaint = new Paint();
    private int normalTextColor;

    /**
     * Written on the UI thread and read by the animation thread on each loop, hence volatile.
     */
    private volatile boolean stopRequested;
    /**
     * -1 means no single icon, which sends onDraw on to the list and animation branches.
     */
    private int iconRes = -1;
    private int[] iconResIds = null;
    private Drawable[] icons = null;
    /**
     * Parallel to the icon arrays; a null array or a null entry draws that icon centred at its
     * intrinsic size.
     */
    private Rect[] drawableRects = null;
    private final Resources resources;
    /**
     * Reused on every draw and filled from the background's padding; it keeps its last values when
     * there is no background.
     */
    private Rect backgroundPadding;
    private AnimationDrawable animation;
    private Thread animThread;
    /**
     * onDraw advances it and run reads it to pick the sleep time for the current frame.
     */
    private int frameIndex;
    /**
     * Separates the thread's redraw requests from other redraws, so only those advance the frame.
     */
    private boolean invalidated = false;

	public CustomTextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        resources = context.getResources();
        backgroundPadding = new Rect();
    }
	public CustomTextImage(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    resources = context.getResources();
	    backgroundPadding = new Rect();
    }
	public CustomTextImage(Context context) {
		super(context);
		resources = context.getResources();
		backgroundPadding = new Rect();
	}
    
    @Override
    public void run() {
        while (!stopRequested) {
            // Takes a local copy because the setters can clear animation from the UI thread; a
            // cleared animation ends the thread.
            AnimationDrawable anim = animation;
            if (anim == null) {
                return;
            }
            try {
                Thread.sleep(anim.getDuration(frameIndex));
            } catch (InterruptedException e) {
                // Restores the interrupt status and exits, which is how releaseAnimation and
                // setAnimId stop a sleeping thread.
                Thread.currentThread().interrupt();
                return;
            }
            postInvalidate();
        }
    }

    @Override
    public void postInvalidate() {
    	// Any postInvalidate, not only the animation thread's, moves the animation one frame on at
    	// the next draw.
    	invalidated = true;//用来标记下次绘制时是否切换到下一帧
        super.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Despite their names, screenWidth holds the view height and screenHeight the view width;
        // all placement below uses them this way.
        int screenWidth = getHeight();
        int screenHeight = getWidth();
        int padding = UiUtils.dpToPixels(1.0f) ;
        int marginTop = UiUtils.dpToPixels(5.0f);
        
        // The single icon is loaded and tinted on every draw. It sits to the right of centre: x is
        // half of the button drawable's width plus the view width, then the background's left
        // padding and 1 dp. It is also 5 dp above the vertical centre of that drawable, and its
        // size is scaled by LatinIME.scaleSize.
        if(iconRes != -1) {
        	Drawable iconTemp = getDrawable();
        	int width = 0;
        	int height = 0;
			if(null != iconTemp){
				width = iconTemp.getIntrinsicWidth();
				height = iconTemp.getMinimumHeight();
			}
            Drawable theIcon = resources.getDrawable(iconRes);
            UiUtils.applyColorFilterToDrawable(theIcon);
            if (getBackground() != null) {
            	getBackground().getPadding(backgroundPadding);
			}
            int iWidth = LatinIME.scaleSize(theIcon.getIntrinsicWidth());
            int iHeight = LatinIME.scaleSize(theIcon.getIntrinsicHeight());
            int x = (width + screenHeight) / 2 + backgroundPadding.left + padding*1;
            int y = (screenWidth - height) / 2 - marginTop;
            theIcon.setBounds(x, y, x + iWidth, y + iHeight);
            theIcon.draw(canvas);
        } else if((iconResIds != null && iconResIds.length > 0) || (icons != null && icons.length > 0)) {
        	if (getBackground() != null) {
        		getBackground().getPadding(backgroundPadding);
        	}
        	// Resource ids take precedence over drawables, and an id of 0 is skipped.
        	int lenth = iconResIds != null ? iconResIds.length : icons.length;
        	for (int i = 0; i < lenth; i++) {
        		Drawable theDrawable = null;
        		if (iconResIds != null) {
					if (iconResIds[i] != 0) {
						theDrawable = resources.getDrawable(iconResIds[i]);
					}
				}else {
					theDrawable = icons[i];
				}
				if(null != theDrawable){
					UiUtils.applyColorFilterToDrawable(theDrawable);
					int drawableWidth = theDrawable.getIntrinsicWidth();
					int drawableHeight = theDrawable.getIntrinsicHeight();
					// Each icon is centred and shifted by the background padding, unless a
					// rectangle is given for its index, which then sets both position and size.
					int x = (screenHeight - drawableWidth) / 2 + backgroundPadding.left;
					int y = (screenWidth - drawableHeight) / 2 + backgroundPadding.top;
					// 指定区域显示
					if (drawableRects != null && drawableRects[i] !=null) {
						x = drawableRects[i].left;
						y = drawableRects[i].top;
						drawableWidth = drawableRects[i].right- drawableRects[i].left;
						drawableHeight = drawableRects[i].bottom- drawableRects[i].top;
					} 
					theDrawable.setBounds(x, y, x + drawableWidth,y + drawableHeight);
					// A drawing failure is printed and reported through MobclickAgent, and the
					// loop goes on to the next icon.
					try {
						theDrawable.draw(canvas);
					} catch (Exception e) {
						e.printStackTrace();
						MobclickAgent.reportError(this.getContext(), "这是一个自定义事件，CustomTextImage中mPics["+i+"]被回收");
					}
				}
        	}
        	
        }else if(animation != null) {
        	if (getBackground() != null) {
        		getBackground().getPadding(backgroundPadding);
        	}
            // The current frame is fetched before the index moves, so this draw shows it and the
            // next one shows its successor, wrapping to 0 after the last frame.
            Drawable frame = animation.getFrame(frameIndex);
            synchronized (animLock) {
                if (invalidated) {
                    if(frameIndex >= animation.getNumberOfFrames() - 1) {
                        frameIndex = 0;
                    } else {
                        frameIndex++;
                    }
                }
            }
            // Anchors the frame to the top-right corner, inside the background padding.
            int x = screenHeight - animation.getIntrinsicWidth() - backgroundPadding.right;
            int y = backgroundPadding.top;
            frame.setBounds(x, y, x + frame.getIntrinsicWidth(), y + frame.getIntrinsicHeight());
            frame.draw(canvas);
        }
        if (text != null) {
            // Align.CENTER, set in setTextStyle, centres the text on x. The baseline is (height +
            // textSize - descent) / 2; for example, height 100, size 40 and descent 10 give 65.
            int x = screenHeight / 2;
            int y = (int) (screenWidth + textPaint.getTextSize() - textPaint.descent()) / 2;
            int color = isSelected() ? KeyboardTheme.selectedTextColor : normalTextColor;
            UiUtils.applyColorFilter(textPaint);
            textPaint.setColor(color);
            canvas.drawText(text, 0, text.length(), x, y, textPaint);
        }
        
        // Cleared after each draw, so an ordinary invalidate redraws the same frame.
        invalidated = false;
    }

    /**
     * The text is drawn only after this call; i is the colour used when the view is not selected.
     */
    public void setTextStyle(String s, int i, int size, Typeface tf) {
        text = s;
        normalTextColor = i;
        textPaint.setTextSize(size);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tf);
    }
    
    public String getText() {
    	return text == null ? "" : text;
    }

    /**
     * None of the content setters calls invalidate, so new content appears on the next draw.
     */
    public void setIcon(int resId) {
        this.iconRes = resId;
        this.iconResIds = null;
        this.icons = null;
        animation = null;
        stopAnimation();
    }

    public void setIconIds(int[] resIds, Rect[] rects) {
        this.iconRes = -1;
        this.iconResIds = resIds;
        this.icons = null;
        this.drawableRects = rects;
        animation = null;
        stopAnimation();
    }

    public void setIcons(Drawable[] drawables,Rect[] rects) {
        this.iconRes = -1;
        this.iconResIds = null;
        this.icons = drawables;
        this.drawableRects = rects;
        animation = null;
        stopAnimation();
    }
    
    public void clear() {
    	this.iconRes = -1;
    	this.iconResIds = null;
    	this.icons = null;
    	animation = null;
    	stopAnimation();
    }

    public void setAnimId(int animId) {
        this.iconRes = -1;
        this.iconResIds = null;
        this.icons = null;
        // The cast requires the resource to be an animation-list drawable, or a ClassCastException
        // is thrown.
        animation = (AnimationDrawable) resources.getDrawable(animId);
        frameIndex = 0;
        // A new animation thread is created only when none is running. Later calls just swap the
        // drawable and restart from frame 0.
        if (animThread == null || !animThread.isAlive() || stopRequested) {
            // A thread that is still alive but has been asked to stop may be asleep; the interrupt
            // makes it exit instead of running alongside the new one.
            if (animThread != null) {
                animThread.interrupt();
            }
            stopRequested = false;
            animThread = new Thread(this, "CustomTextThread " + System.currentTimeMillis());
            animThread.start();
        }
    }

    public synchronized void stopAnimation() {
        if (animThread != null) {
            // The thread only notices this after its current sleep and one more postInvalidate.
            stopRequested = true;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	stopAnimation();
    }
    
    /**
     * Unlike stopAnimation, this interrupts the thread so it leaves its sleep at once, and it
     * drops the drawable.
     */
    public void releaseAnimation(){
		if (null != animThread) {
			stopRequested = true;
			animThread.interrupt();
		}
		animation = null;
	}
}
