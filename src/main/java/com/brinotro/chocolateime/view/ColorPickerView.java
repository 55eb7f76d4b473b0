/*
 * Draws a horizontal colour bar that the user drags to pick a colour, with triangle markers above
 * and below the bar at the finger's x position. A touch turns x into a fraction of the view width,
 * and interpolateColor maps that fraction onto either the nine-stop hue gradient or, when
 * colorsMaskFlag is set, the nine-stop translucent white-to-black ramp. The picked colour is
 * stored in colorPaint and reported to OnColorChangedListener on move and up events. applyColor
 * runs the reverse path, turning a colour back into a marker x through getPosition or
 * getMaskColorPosition. onDraw rebuilds the gradient and the marker position only while
 * needsLayout is set, which happens at construction and on size changes, so setColorsMaskFlag and
 * setColorBarHeight reach the bar at the next such pass.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.HandwriteActivity;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class ColorPickerView extends View {

	/**
	 * Fills the bar rectangle with the gradient that updateLayout builds.
	 */
	private Paint barPaint;
	private Paint indicatorPaint;
	/**
	 * Holds the current selection; getColor reads the colour back from this paint, not from
	 * selectedColor.
	 */
	private Paint colorPaint;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Bar thickness in pixels. While it is zero, barTop is half the view height and the bar
	 * rectangle has no height.
	 */
	private int colorBarHeight = 0;
	private float touchY;
	private int selectedColor;
	private OnColorChangedListener colorChangedListener;//颜色改变接口
	/**
	 * Marker centre x in pixels. Touches, setStartLocatX and the two position lookups set it, and
	 * onDraw clamps it to [padding, viewWidth - padding].
	 */
	private float locatX;
	/**
	 * Top edge of the vertically centred bar; drawIndicator also uses it as the height of each
	 * triangle.
	 */
	private int barTop;
	private int padding = 0;
	/**
	 * While true, the next onDraw reads the real size, rebuilds the gradient and derives locatX
	 * from the current colour again.
	 */
	private boolean needsLayout = true;
	private boolean defaultColorStatus = false;
	/**
	 * Separate from View's own enabled state; when false, onTouchEvent ignores events but still
	 * consumes them.
	 */
	private boolean enabled = true;
	private boolean colorsMaskFlag = false;//是否使用背景遮罩颜色
	/**
	 * Red is stop 2 and also stop 8. For a red selection this flag picks the yellow-to-red end
	 * segment (7) over the black-to-red segment (1) in getCurColorIndex.
	 */
	private boolean redColorAtEnd = false;
	private boolean pendingFlag = false;
	
	/**
	 * Stops are evenly spaced across the bar: white, black, red, magenta, blue, cyan, green,
	 * yellow, then red again. The segment tests in getCurColorIndex depend on this order.
	 */
	private final int[] colors = new int[]{Color.argb(255,255,255,255), Color.argb(255,0,0,0),Color.argb(255,255,0,0), Color.argb(255,255,0,255), 
			Color.argb(255,0,0,255), Color.argb(255,0,255,255), Color.argb(255,0,255,0), Color.argb(255,255,255,0),Color.argb(255,255,0,0)};
	/**
	 * Mask-mode stops: white with alpha 128 falling to 0 in steps of 32, then black with alpha
	 * rising from 32 to 128.
	 */
	private final int[] maskColors = new int[]{Color.argb(128,255,255,255), Color.argb(96,255,255,255),Color.argb(64,255,255,255), Color.argb(32,255,255,255), 
			Color.argb(0,255,255,255), Color.argb(32,0,0,0), Color.argb(64,0,0,0), Color.argb(96,0,0,0),Color.argb(128,0,0,0)};
	/**
	 * Built with zero width at construction; updateLayout replaces it once the size is known.
	 */
	private Shader gradient = new LinearGradient(0, 0, viewWidth, 0, colors, null, Shader.TileMode.CLAMP);
	private Drawable maskDrawable;
	private float touchSlop;
	private float touchDownX;
	/**
	 * setParentScrollAble dereferences this, and every ACTION_UP calls it, so setParentScrollView
	 * must be called before any touch ends.
	 */
	private ScrollView parentScrollView;
	
	/**
	 * false asks the ScrollView to stop intercepting, so a horizontal drag is not taken over as a
	 * vertical scroll; true hands interception back.
	 */
	private void setParentScrollAble(boolean flag){  
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    } 
	
	public ColorPickerView(Context context, AttributeSet set) {
		super(context,set);
		setBackgroundColor(Color.TRANSPARENT);
		padding = UiUtils.dpToPixels(4.0f);
		
		int defaultColor = HandwriteActivity.resolveLightColor();
		barPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setShader(gradient);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setStrokeWidth(UiUtils.dpToPixels(1.0f));
		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setColor(defaultColor);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setStrokeWidth(1);
		
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setColor(context.getResources().getColor(R.color.geek_checkbox_text_color));
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setStrokeWidth(UiUtils.dpToPixels(1.0f));
		maskDrawable = (ChocolateIME.appContext.getResources().getDrawable(
				R.drawable.geek_background_image_mask));
		touchSlop = ViewConfiguration.get(ChocolateIME.appContext).getScaledTouchSlop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if( needsLayout ) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			updateLayout();
			if (!colorsMaskFlag) {
				getPosition();
			} else {
				// Gives the mask drawable the same rectangle the gradient bar would fill.
				maskDrawable.setBounds(padding, barTop, viewWidth - padding, viewHeight - barTop);
				getMaskColorPosition();
			}
			needsLayout = false;
		}
		// Keeps the marker inside the padded bar, which also covers locatX 0 from a failed colour
		// lookup.
		if(locatX < padding)
			locatX = padding;
		else if(locatX > viewWidth-padding){
			locatX = viewWidth-padding;
		}
		canvas.translate(0, 0);
		if (colorsMaskFlag) {
			maskDrawable.draw(canvas);
		} else {
			// The rectangle runs from barTop to viewHeight - barTop, so it is colorBarHeight tall,
			// or one pixel more when the rounding in barTop leaves an odd remainder.
			canvas.drawRect(new RectF(padding, barTop, viewWidth-padding, viewHeight-barTop), barPaint);
		}
		if(!defaultColorStatus)//在默认颜色选中状态，不显示触摸边框（也就是普通颜色块选中状态下，才显示边框）
			drawIndicator(canvas,locatX, viewHeight,barTop);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the gradient at once; needsLayout makes the next draw place the marker again
		// for the new width.
		viewWidth = getWidth();
		viewHeight = getHeight();
		updateLayout();
		needsLayout = true;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	// 在颜色条上下各画一个以lacatX为中心的三角形指示器
	private void drawIndicator(Canvas canvas,Float lacatX , int top,int barTop){
		// Each triangle has a 2*padding base centred on the marker. The top one sits on y = 0 and
		// points down to barTop, and the bottom one sits on the view's bottom edge and points up.
		// With padding 8 and marker x 100, the bases run from 92 to 108.
		Float left = lacatX - padding;
		Path triangleTop = new Path();
		 triangleTop.moveTo(left, 0);  
		 triangleTop.lineTo(left+padding*2, 0);  
		 triangleTop.lineTo(left+padding, barTop);  
		 triangleTop.lineTo(left, 0);
		 canvas.drawPath(triangleTop, indicatorPaint);
		 Path triangleDown = new Path();
		 triangleDown.moveTo(left, top);  
		 triangleDown.lineTo(left+padding, top-barTop);  
		 triangleDown.lineTo(left+padding*2, top);  
		 triangleDown.lineTo(left, top);  
		 canvas.drawPath(triangleDown, indicatorPaint);  
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled) {
		// Every event moves the marker, even a movement inside the touch slop that does not change
		// the colour.
		locatX = event.getX();
		touchY = event.getY();
		defaultColorStatus = false;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				// 这里选择颜色
				// 计算比例
				float ratio = locatX / viewWidth;
				touchDownX = event.getX();
				colorPaint.setColor(interpolateColor(ratio));
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				// The colour changes only while the finger is more than touchSlop away from where
				// it went down, but the listener fires on every move.
				if (Math.abs(event.getX()-touchDownX) > touchSlop) {
					setParentScrollAble(false);
					// 计算比例
					float ratio = locatX / viewWidth;
					colorPaint.setColor(interpolateColor(ratio));
				}
				// 监听回调
				if ( colorChangedListener != null ) {
					colorChangedListener.onColorChanged(getColor());
				}
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:{
				setParentScrollAble(true);
				// Records which half a red pick came from, so applyColor with this flag places the
				// marker at the correct red stop.
				if (isRedColor(getColor())) {
					if (locatX > viewWidth / 2) {
						redColorAtEnd = true;
					}else {
						redColorAtEnd = false;
					}
				}
				// 监听回调
				if ( colorChangedListener != null ) {
					colorChangedListener.onColorChanged(getColor());
				}
				invalidate();
				break;
			}
		}
		}
		// Always consumes the event so the rest of the gesture keeps coming here.
		return true;
	}
	
	private boolean isRedColor(int color){
		// Compares raw ints from opaque red upward, so it accepts opaque red with zero green and a
		// blue value under 100.
		if (color >= colors[8] && color < colors[8] + 100) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The fraction is scaled over the eight segments, and each channel is blended between the two
	 * stops around it. For 0.3, p = 2.4, so the colour lies between red and magenta at 0.4; blue
	 * becomes round(255 * 0.4) = 102, giving 0xFFFF0066. The clamps at 0 and 1 keep i + 1 inside
	 * the array.
	 */
	private int interpolateColor(float value) {
	    int[] array;
	    if (!colorsMaskFlag) {
			array = colors;
		}else {
			array = maskColors;
		}
	    if (value <= 0) {
	        return array[0];
	    } else if (value >= 1) {
	        return array[array.length - 1];
	    }

	    float p = value * (array.length - 1);
	    int i = (int) p;
	    p -= i;

	    // now p is just the fractional part [0...1) and i is the index
	    int c0 = array[i];
	    int c1 = array[i + 1];

	    int a = lerp(Color.alpha(c0), Color.alpha(c1), p);
	    int r = lerp(Color.red(c0), Color.red(c1), p);
	    int g = lerp(Color.green(c0), Color.green(c1), p);
	    int b = lerp(Color.blue(c0), Color.blue(c1), p);

	    return Color.argb(a, r, g, b);
	}

	private int lerp(int a, int b, float t) {
	    return Math.round((b - a) * t) + a;
	}
	/** 获取颜色选择器的颜色
	 * 
	 * @return 返回拾取到的颜色
	 */
	private int getColor() {
		return colorPaint.getColor();
	}
	
	/**  设置当前颜色
	 * 
	 * @param colorCode 颜色Code值
	 */
	public void setColor(int colorCode) {
		// Resets the red-end flag, so a red colour places the marker at stop 2 rather than stop 8.
		redColorAtEnd = false;
		applyColor(colorCode, redColorAtEnd);
	}
	
	/**
	 * Before the first layout viewWidth is zero, so the marker x computed here is placed again
	 * when onDraw handles needsLayout.
	 */
	public void applyColor(int colorCode, boolean inEndPosition){
		redColorAtEnd = inEndPosition;
		selectedColor = colorCode;
		colorPaint.setColor(selectedColor);
		if (!colorsMaskFlag) {
			getPosition();
		} else {
			getMaskColorPosition();
		}
		invalidate();
	}
	
	public boolean getRedColorAtEnd(){
		return redColorAtEnd;
	}
	
	public void setStartLocatX(float locatX){
		// onDraw's layout pass and applyColor overwrite this value from the current colour.
		this.locatX = locatX;
	}

	public void setDefaultColorStatus(boolean defaultColorStatus) {
		this.defaultColorStatus = defaultColorStatus;
		invalidate();
	}
	
	/**  设置颜色渐变条的高度
	 * 
	 * @param barheight
	 */
	public void setColorBarHeight(int barheight) {
		// barTop only picks up the new height on the next updateLayout call.
		this.colorBarHeight = barheight;
		barPaint.setStrokeWidth(colorBarHeight);
	}
	
	/** 设置颜色改变监听器
	 * 
	 * @param colorChangedListener 监听器
	 */
	public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
		this.colorChangedListener = colorChangedListener;
	}
	
	/** 更新颜色条的位置和渐变色,在onDraw和onSizeChanged中调用
	 * 
	 */
	public void updateLayout() {
		// Centres the bar vertically. For example, a 40 px view with a 10 px bar gives barTop =
		// 15.
		barTop = (viewHeight - colorBarHeight)/2;
		
		if (colorsMaskFlag) {
			// Both ends share the same y, so the gradient runs horizontally across the padded
			// width only.
			gradient = new LinearGradient(padding, barTop, viewWidth-padding, barTop,
					maskColors, null, Shader.TileMode.CLAMP);
		} else {
			gradient = new LinearGradient(padding, barTop, viewWidth-padding, barTop,
					colors, null, Shader.TileMode.CLAMP);
		}
		barPaint.setShader(gradient);
	}
	
	
	/** 颜色改变监听器接口，用来响应颜色变化后续的动作
	 * 
	 * @see ColorPickerView#setOnColorChangedListener(OnColorChangedListener)
	 */
	public interface OnColorChangedListener {
		/** 颜色变化会调用该方法,此处控件变化通知外部
		 * 
		 * @param color 选择的颜色值
		 */
		void onColorChanged(int color);
	}
	
	/**  是否响应点击事件
	 * 
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		invalidate();
	}

	public void setSize(int width, int heigth) {
		// Only sets the fields; onSizeChanged and onDraw's layout pass replace them with the
		// measured size.
		viewWidth = width;
		viewHeight = heigth;
	}
	public void setColorsMaskFlag(boolean colorsMaskFlag){
		this.colorsMaskFlag = colorsMaskFlag;
	}
	
	public void setParentScrollView(ScrollView parentView){
		parentScrollView = parentView;
	}
	
	// 根据当前颜色所在的渐变区间计算指示器位置
	private void getPosition(){
		int color = getColor();
		int curColorIndex = getCurColorIndex();
		if (-1 == curColorIndex) {
			// An unmatched colour puts the marker at 0, and onDraw then clamps it to the left
			// padding.
			locatX = 0;
		}else {
			float width = viewWidth;
			float offset = (color-colors[curColorIndex])*width/(colors[curColorIndex+1]-colors[curColorIndex]);
			float start = curColorIndex*viewWidth/(colors.length-1);
			locatX = Math.abs(offset)/(colors.length-1)+start;
		}
	}
	
	private void getMaskColorPosition(){
		int color = getColor();
		int curColorIndex = getCurMaskColorIndex();
		if (-1 == curColorIndex) {
			// An unmatched mask colour puts the marker in the middle, at the fully transparent
			// stop.
			locatX = viewWidth/2;
		}else {
			float width = viewWidth;
			float offset = (color-maskColors[curColorIndex])*width/(maskColors[curColorIndex+1]-maskColors[curColorIndex]);
			float start = curColorIndex*viewWidth/(maskColors.length-1);
			locatX = Math.abs(offset)/(maskColors.length-1)+start;
		}
	}
	
	// 返回当前颜色所在渐变区间的起始下标，找不到时返回-1
	private int getCurColorIndex(){
		int color = getColor();
		if ((colors[1]&color) == (colors[1]&colors[2]) && (colors[2]|color) == (colors[1]|colors[2])) {
			return redColorAtEnd ? 7 : 1;
		}else if ((colors[2]&color) == (colors[2]&colors[3]) && (colors[3]|color) == (colors[2]|colors[3])) {
			return 2;
		}else if ((colors[4]&color) == (colors[3]&colors[4]) && (colors[3]|color) == (colors[3]|colors[4])) {
			return 3;
		}else if ((colors[4]&color) == (colors[4]&colors[5]) && (colors[5]|color) == (colors[4]|colors[5])) {
			return 4;
		}else if ((colors[6]&color) == (colors[5]&colors[6]) && (colors[5]|color) == (colors[5]|colors[6])) {
			return 5;
		}else if ((colors[6]&color) == (colors[6]&colors[7]) && (colors[7]|color) == (colors[6]|colors[7])) {
			return 6;
		}else if ((colors[8]&color) == (colors[7]&colors[8]) && (colors[7]|color) == (colors[7]|colors[8])) {
			return 7;
		}else if ((colors[1]&color) == (colors[0]&colors[1]) &&
				(colors[0]|color) == (colors[0]|colors[1])) {
			return 0;
		}else {
			return -1;
		}
	}
	
	// 返回当前遮罩颜色所在区间的起始下标：白色系按透明度区分，黑色系按数值区分
	private int getCurMaskColorIndex(){
		int color = getColor();
		if ((0x00ffffff|color) == color) {
			int alpha = color >>> 24;
			if (alpha == maskColors[0] >>> 24) {
				alpha = maskColors[0] >>> 24;
			}
			if (alpha <= maskColors[0] >>> 24 && alpha > maskColors[1] >>> 24) {
				return 0;
			}else if (color <= maskColors[1] && color > maskColors[2]) {
				return 1;
			}else if (color <= maskColors[2] && color > maskColors[3]) {
				return 2;
			}else if (color <= maskColors[3] && color > maskColors[4]) {
				return 3;
			}else if (color <= maskColors[4] && color > maskColors[5]) {
				return 4;
			}else {
				return -1;
			}
		}else if ((0xff000000&color) == color) {
			if (color >= maskColors[6] && color < maskColors[7]) {
				return 6;
			}else if (color >= maskColors[7] && color < maskColors[8]) {
				return 8;
			}else {
				return 4;//透明
			}
		}else{
			return -1;
		}
	}
	
	/**
	 * Gives "#AARRGGBB" with two lowercase hex digits per channel, padding single digits with a
	 * zero. For example, opaque red becomes "#ffff0000".
	 */
	public static String colorToHex(int color) { 
	    String a = Integer.toHexString(Color.alpha(color));
	    String r = Integer.toHexString(Color.red(color));
	    String g = Integer.toHexString(Color.green(color));
	    String b = Integer.toHexString(Color.blue(color));

	    if(1 == a.length())
	    	a = "0"+a;
	    if(1 == r.length())
	    	r = "0"+r;
	    if(1 == g.length())
	    	g = "0"+g;
	    if(1 == b.length())
	    	b = "0"+b;
	    return "#"+a + r + g + b; 
	}
}
