/*
 * When the status is not hidden, this button draws two labels around a slash instead of an icon.
 * The word label is right-aligned left of the slash, and the single-word label left-aligned right
 * of it. Engine.isDanziMode picks which label gets the larger size and, when highlightWord is set,
 * the full-strength color; the other label stays dimmed. setCurDisplayStatus switches between the
 * theme icon for hidden and a transparent image, with onDraw painting the labels over it.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.ColorUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 切换词预测和逐字的开关
 */
public class WordSwitchView extends ImageButton {
	
	/**
	 * 隐藏开关按钮
	 */
	public static final int STATUS_HIDDEN = 0;
	
	/**
	 * 显示词
	 */
	public static final int STATUS_WORD = 1;
	
	/**
	 * 显示逐字
	 */
	public static final int STATUS_SINGLE_WORD = 2;
	
	/**
	 * Any value other than STATUS_HIDDEN makes onDraw paint the two labels.
	 */
	private int displayStatus = STATUS_HIDDEN;
	
	/**
	 * Gates both the full-strength color and the shadow of the current mode's label. When false,
	 * both labels use the dimmed color.
	 */
	private boolean highlightWord = true;
	
	private ChocolateIME ime;
	
	private Resources resources;
	
	private Context context;
	
	/**
	 * Computed once when the class loads.
	 */
	private static final float oneDp = UiUtils.scaleByDensity(1f);
	
	
	/**
	 * 斜杠的宽度加上两侧各1dp的间距
	 */
	private int slashWidth;
	
	private final String separator = "/";
	
	public WordSwitchView(Context context) {
		super(context);
		this.init(context);
	}

	public WordSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public WordSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	private void init(Context context) {
		this.ime = (ChocolateIME)context.getApplicationContext();
		this.resources = context.getResources();
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (displayStatus==STATUS_HIDDEN) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		drawSwitch(canvas, w, h);
	}
	
	/**
	 * Builds a new Paint on each call and sizes both labels. It draws the slash at the center and
	 * a label on each side, with every x position shifted by textXOffset.
	 */
	public void drawSwitch(Canvas canvas, int w, int h) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		Typeface typeface;
		if (ThemeManager.isCustomTheme()) {
			typeface = ime.getTypeface(true, false, true);
		} else {
			typeface = ime.getTypeface(true);
		}
		
		// Zero means not yet measured; after the first draw the width stays cached.
		if(slashWidth==0) {
			slashWidth = (int)(UiUtils.measureText(paint, separator)+2*oneDp);
		}
		
		int iconColor;
		if(isPressed()) {
			iconColor = UiUtils.tintColor(KeyboardTheme.keyTextPressedColor);
		} else {
			iconColor = UiUtils.tintColor(KeyboardTheme.keyTextColor);
		}
		
		// Dimmed color: the icon color with alpha 144 out of 255.
		int unHightColor = ColorUtils.withAlpha(iconColor, 144/*0x90*/);

		int key_text_size_medium = resources.getDimensionPixelSize(R.dimen.key_text_size_medium);
		int key_text_size_small = resources.getDimensionPixelSize(R.dimen.key_text_size_small);
		
		// lText: 斜杠字号, rSelectText: “词”字号, lSelectText: “逐字”字号
		int lText = key_text_size_small;
		int lSelectText = key_text_size_small;
		int rSelectText = key_text_size_medium;
		
		int hightColor;
		if(isPressed()) {
			hightColor = UiUtils.tintColor(KeyboardTheme.keyTextPressedColor);
		} else {
			hightColor = iconColor;
		}
		
		boolean danziMode = Engine.isDanziMode();
		if (KeyboardTheme.fontSizeLevel>0) {
			// The medium size grows with the key text scale, capped at 1.2. For example, 40 px
			// with scale 1.5 becomes 48.
			rSelectText = (int)(rSelectText*Math.min(LatinIME.getKeyTextScale(), 1.2f));
		}
		lText = LatinIME.adjustTextSize(GeekActivity.GeekModeConfig.isGeekModeEnabled()?(int)(lText*LatinIME.getScaleFactor(0.8f, 1f)):lText);
		
		int lTextColor= unHightColor;
		int rTextColor = unHightColor;
		// lTextColor and lSelectText belong to the single-word label drawn right of the slash.
		// rTextColor and rSelectText belong to the word label on the left.
		if(danziMode) {
			if (this.highlightWord) {
				lTextColor = iconColor;
			}
			// 逐字模式下“逐字”使用大字号
			int lTemp = lSelectText;
			lSelectText = rSelectText;
			rSelectText = lTemp;
		} else {
			if (this.highlightWord) {
				rTextColor = iconColor;
			}
		}
		
		if (GeekActivity.GeekModeConfig.isGeekModeEnabled()) {
			rSelectText = (int)(rSelectText*LatinIME.getScaleFactor(0.8f, 1f));
			lSelectText = (int)(lSelectText*LatinIME.getScaleFactor(0.8f, 1f));
		}
		rSelectText = LatinIME.adjustTextSize(rSelectText);
		lSelectText = LatinIME.adjustTextSize(lSelectText);
		// Half the size gap shifts the whole group. For example, a 40 px word label and a 30 px
		// single-word label give a 5 px shift to the right.
		int textXOffset = (rSelectText-lSelectText)/2;
		
		paint.setTypeface(typeface);
		paint.setTextSize(lText);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(unHightColor);
		// The baseline sits half the text size below center, raised by half the descent. For
		// example, height 100, size 30 and descent 8 give 61.
		canvas.drawText(separator, w/2+textXOffset, (int)(h/2+lText/2-paint.descent()/2), paint);

		String str = context.getString(R.string.word);
		
		paint.setTextSize(rSelectText);
        paint.setTextAlign(Paint.Align.RIGHT);
	    // The word label is right-aligned, so it ends one pixel short of the slash's left edge.
	    // The single-word label mirrors this on the right.
	    int disXOffset = w / 2 - slashWidth/2 - 1+textXOffset;
	    int disYOffset = (int) (h / 2 + rSelectText / 2 - paint.descent() / 2);
	    
	    // The shadow copy is drawn first, offset by the theme's shadow dx and dy, so the label
	    // painted next sits on top.
	    if (LatinIME.textShadowEnabled && !danziMode&&this.highlightWord) {
			paint.setColor(hightColor);
			canvas.drawText(str, KeyboardTheme.keyTextShadowDx + disXOffset, KeyboardTheme.keyTextShadowDy + disYOffset, paint);
	    }
	    paint.setColor(rTextColor);
		canvas.drawText(str, disXOffset, disYOffset, paint);
			
		str = context.getString(R.string.single_word);
		paint.setTextSize(lSelectText);
		paint.setTextAlign(Paint.Align.LEFT);
		int s_dis_w = (int) (w / 2 + slashWidth/2 + 1 + textXOffset);

		int s_dis_h = (int) (h / 2 + lSelectText / 2 - paint.descent() / 2);
		
		if (LatinIME.textShadowEnabled && danziMode &&this.highlightWord) {
			paint.setColor(hightColor);
			canvas.drawText(str, KeyboardTheme.keyTextShadowDx + s_dis_w, KeyboardTheme.keyTextShadowDy + s_dis_h, paint);
		}
		paint.setColor(lTextColor);
		canvas.drawText(str, s_dis_w, s_dis_h, paint);
	}
	
	/**
	 * 设置显示状态：隐藏时显示初始图标，否则使用透明图标并在onDraw()中绘制文字
	 */
	public void setCurDisplayStatus(int status) {
		// STATUS_HIDDEN shows the color-filtered theme icon. Any other value swaps in a
		// transparent image and redraws, so onDraw supplies the labels.
		this.displayStatus = status;
		if(displayStatus==STATUS_HIDDEN) {
			Drawable drawable = KeyboardTheme.wordSwitchIcon;
			drawable = UiUtils.applyColorFilterToDrawable(drawable);
			setImageDrawable(drawable);
		} else {
			setImageDrawable(new ColorDrawable(Color.TRANSPARENT));		//无论显示词或者逐字都是透明图标，具体由onDraw()中画上去
			invalidate();
		}
	}
	
	public int getCurDisplayStatus() {
		return displayStatus;
	}
}
