/*
 * Draws a static, non-interactive preview of a nine-key keyboard: a top strip of six icons, a left
 * column of punctuation labels with dividers, a 3x3 letter pad with digit superscripts, a right
 * column ending in "0", and a bottom row ending in a return key. Screen and keyboard metrics are
 * read once at construction, while computeLayout reruns on every draw. Each draw helper translates
 * the canvas into its own region and translates back, so the next helper starts at the view
 * origin. All helpers share and reconfigure one Paint. Of the public setters, only
 * setKeyBackground and setKeyTypeface call invalidate.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.ThemeCustomizeActivity;
import com.brinotro.chocolateime.background.GradientBackground;
import com.brinotro.chocolateime.theme2.DefaultTheme;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.ColorUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class DrawKeyboardView extends View {
	private static final String symbolLabels = "\ue019\n/\n隔音";
	private static final String strokeLabels = "一字\n一键";
	/**
	 * Letter labels for the nine pad keys in reading order; the entry at index 0 is never drawn,
	 * because drawNumberPad calls drawSymbolKey for that key instead.
	 */
	private static final String[] KEYPAD_LETTERS = new String[] {
		",.<</隔音", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	private static final float DP_ONE = UiUtils.scaleByDensity(1.0f);
	private static final float TABLET_TEXT_SCALE = 0.7244445f;
	/**
	 * Sets the count of the top-strip icons, the divider lines and the left-column labels, and the
	 * divisor for keyHeight.
	 */
	private static final int MAX_ROWS = 4;

	private int totalHeight;
	private int numberColor;
	private int textColor;
	private int symbolColor, symbolAltColor;
	private int iconColor, labelColor, englishColor;
	private int paddingTop, paddingLeft;
	private float textScale;
	private int baseTextSize;
	private Drawable returnIcon, settingsIcon, googleSettingsIcon, currentSettingsIcon;
	private Drawable cancelIcon, deleteIcon, spaceIcon, voiceIcon;
	private Drawable functionKeyDrawable;
	/**
	 * Only column 0 is filled and drawn, with one toolbar icon per row index.
	 */
	private Drawable[][] keyDrawables = new Drawable[MAX_ROWS][2];
	private Drawable candidateBackground, stripDivider, keyBackground, baseBackground;
	private Rect paddingRect = new Rect();
	private ChocolateIME ime;
	private Typeface alphaTypeface, mainTypeface, symbolTypeface;
	private int screenWidth, keyboardHeight, keyWidth, keyHeight,sideKeyHeight,
		rowHeight, centerWidth, numKeyWidth, sideKeyWidth;
	private int keyboardTop;
	private int sideColumnWidth, sideColumnHeight;
	private Context context;
	private Resources resources;
	private Paint paint;
	private int keyAlpha;
	private boolean isSplit = false;
	/**
	 * Holds the icons that applyTint recolors; the key backgrounds and candidateBackground are not
	 * in it and keep their own colors.
	 */
	private final List<Drawable> drawableList;
	/**
	 * Every public constructor delegates here, and only the (Context, boolean) one passes a split
	 * flag other than false.
	 */
	private DrawKeyboardView(Context context, AttributeSet attrs, int defStyle, boolean isSplit) {
		super(context, attrs, defStyle);
		this.isSplit = isSplit;
		drawableList = new ArrayList<Drawable>();
		initResources(context);
	}
	public DrawKeyboardView(Context context, boolean isSplit) {
		this(context,null,0,isSplit);
	}
	public DrawKeyboardView(Context context) {
		this(context,null,0,false);
	}
	public DrawKeyboardView(Context context, AttributeSet attrs) {
		this(context,attrs,0,false);
	}
	public DrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		this(context,attrs,defStyle,false);
	}
	private void initResources(Context context) {
		this.context = context;
		resources = context.getResources();
		// The application context must be a ChocolateIME, or this cast throws ClassCastException.
		ime = (ChocolateIME) context.getApplicationContext();
		paint = new Paint();
		paint.setAntiAlias(true);
		keyAlpha = 50;
		mainTypeface = ime.getTypeface(-1);
		alphaTypeface = ime.getTypeface(-1);
		symbolTypeface = ime.getSymbolTypeface();
		// measureKeyboard must run before computeLayout, because computeLayout derives every key
		// size from screenWidth, keyboardTop and keyboardHeight.
		measureKeyboard();
		computeLayout();
		int textColor =  ThemeCustomizeActivity.DEFAULT_KEY_TEXT_COLOR;
		// A size of 20 gives a text scale of 1.0 for the normal layout and TABLET_TEXT_SCALE for
		// the split one.
		setTextSize(20);
		setTextColor(textColor);
		loadDrawables(textColor);
		GradientBackground kbBackground = new GradientBackground(MAX_ROWS, 2,
			new int[] { 0xffcccccc });
		// keyBackground and baseBackground are the same drawable instance, so an alpha or bounds
		// set through one field applies to the other as well.
		keyBackground = baseBackground = kbBackground.createDrawable();
		setBackgroundDrawable(new BitmapDrawable(getResources(), UiUtils.drawableToBitmapTinted(new ColorDrawable(
			0xffffffff), 0)));
		// These padding insets feed the vertical offsets of the digit superscripts and of the
		// right-column glyph.
		baseBackground.getPadding(paddingRect);
	}

	/**
	 * Derives every key size from the measured screen. Example with screenWidth 1080 and
	 * keyboardHeight 800: keyWidth 180, sideKeyWidth (int)(0.164*1080)=177, centerWidth 726,
	 * numKeyWidth 242, keyHeight 200, sideKeyHeight 600.
	 */
	private void computeLayout() {
		float sideRatio = 0.164f;
		keyWidth = screenWidth/6;
		// The top strip fills the whole band above the keyboard.
		rowHeight = keyboardTop;
		sideKeyHeight = keyboardHeight * 3/4;
		sideKeyWidth = (int) (100 * sideRatio * screenWidth / 100);
		centerWidth = screenWidth - 2 * sideKeyWidth;
		numKeyWidth = centerWidth / 3;
		keyHeight = keyboardHeight / MAX_ROWS;

		sideColumnWidth = sideKeyWidth;
		sideColumnHeight =  keyHeight;
	}
	
	
	
	/**
	 * Both paddings are zero, so the width stays equal to ChocolateIME.screenWidth. In split mode
	 * the keyboard top is 7dp smaller and the height is 64dp smaller than the values LatinIME
	 * reports.
	 */
	private void measureKeyboard() {
		screenWidth = ChocolateIME.screenWidth;

		if(isSplit){
			paddingLeft = 0;
			paddingTop = 0;
			keyboardTop = (LatinIME.getKeyboardTop()-UiUtils.dpToPixels(7.0f));
			keyboardHeight = (LatinIME.getSplitKeyboardHeight()-UiUtils.dpToPixels(64.0f));
		}else{
			paddingLeft = 0;
			paddingTop = 0;
			keyboardTop = LatinIME.getKeyboardTop();
			keyboardHeight = LatinIME.getKeyboardHeight();
		}
		screenWidth = screenWidth-paddingLeft-paddingTop;
		totalHeight = keyboardTop + keyboardHeight;
	}

	private void setTextColor(int v) {
		textColor = v;
		numberColor = v;
		symbolColor = symbolAltColor = iconColor = labelColor = englishColor = v;
		
	}

	/**
	 * textScale is v/20, then scaled for split mode. For example, v=25 gives 1.25, or about 0.906
	 * when split.
	 */
	private void setTextSize(int v) {
		baseTextSize = v;
		textScale = (1.0f * v / 20);
		if(!isSplit){
			textScale *= 1.0f;
		}else{
			textScale *= TABLET_TEXT_SCALE;
		}
	}

	/**
	 * Both the loaded resource and the fallback are copied through their constant state and
	 * mutated, so the tint and alpha set here do not reach other holders of the same drawable.
	 */
	private Drawable loadDrawable(int resid, Drawable fb) {
		Drawable result = resources.getDrawable(resid);

		if(result == null) {
			result = fb.getConstantState().newDrawable().mutate();
		} else {
			result = result.getConstantState().newDrawable().mutate();
		}

		return result;
	}
	
	
	/**
	 * The fallbacks come from static KeyboardTheme fields, and they are used when the resource
	 * lookup yields null.
	 */
	private void loadDrawables(int tintColor) {
		returnIcon = loadDrawable(R.drawable.sym_keyboard_return,
			KeyboardTheme.enterDrawable);
		functionKeyDrawable = loadDrawable(R.drawable.btn_keyboard_functional_key_miui,
			KeyboardTheme.specialKeyBackground);
		candidateBackground = loadDrawable(R.drawable.candidate_view_background,
			KeyboardTheme.candidateBackgroundDrawable);
		settingsIcon = loadDrawable(R.drawable.ic_global_settings,
			KeyboardTheme.leftButtonIcon);
		googleSettingsIcon = loadDrawable(R.drawable.ic_global_settings_google,
			KeyboardTheme.leftButtonIcon);
		cancelIcon = loadDrawable(R.drawable.ic_keyboard_cancel_miui,
			KeyboardTheme.cancelFallback);
		deleteIcon = loadDrawable(R.drawable.sym_keyboard_delete_sougou,
			KeyboardTheme.deleteIcon);
		voiceIcon = loadDrawable(R.drawable.ic_voice_shortcut, KeyboardTheme.spaceIndicatorOnDrawable);
		spaceIcon = loadDrawable(R.drawable.sym_keyboard_space,
				KeyboardTheme.spaceDrawable);
		for(int i = 0; i < MAX_ROWS; i++) {
			keyDrawables[i][0] = loadDrawable(DefaultTheme.topContainerIcons[i][0],
				KeyboardTheme.toolbarIcons[i][0]);
		}
		stripDivider = loadDrawable(R.drawable.keyboard_suggest_strip_divider_horz,
			KeyboardTheme.dividerFallback);
		drawableList.add(returnIcon);
		drawableList.add(settingsIcon);
		drawableList.add(googleSettingsIcon);
		drawableList.add(cancelIcon);
		drawableList.add(stripDivider);
		drawableList.add(deleteIcon);
		drawableList.add(voiceIcon);
		drawableList.add(spaceIcon);
		for(int i = 0; i < MAX_ROWS; i++) {
			drawableList.add(keyDrawables[i][0]);
		}

		applyTint(tintColor);
	}
	/**
	 * SRC_IN replaces each drawable's color with the tint and keeps its own alpha, so every icon
	 * takes the single text color.
	 */
	private void applyTint(int tintColor) {
		ColorFilter cf = new PorterDuffColorFilter(tintColor,
			PorterDuff.Mode.SRC_IN);
		for (Drawable drawable : drawableList) {
			drawable.clearColorFilter();
			drawable.setColorFilter(cf);
		}
	}
	public void setKeyTextSize(int v) {
		setTextSize(v);
	}

	/**
	 * Changes the label colors and retints the icons, but does not invalidate, so the caller must
	 * request a redraw itself.
	 */
	public void setKeyTextColor(int v) {
		setTextColor(v);
		applyTint(v);
	}

	/**
	 * Chooses between the two settings icons by comparing textColor with the color
	 * ColorUtils.getCenterColor reads from the current view background.
	 */
	private void updateSettingsIcon() {
		Drawable backgroundToCompare = getBackground();
		int centerColor = ColorUtils.getCenterColor(backgroundToCompare);
		if(ColorUtils.isNotBrighterThan(textColor, centerColor)){
			currentSettingsIcon = settingsIcon;
		}else{
			currentSettingsIcon = googleSettingsIcon;
		}
	}

	/**
	 * Stored only; it is applied through setAlpha on the key backgrounds at the next draw, on the
	 * usual 0 to 255 Drawable alpha scale.
	 */
	public void setDrawAlpha(int AlphaValue){
		keyAlpha = AlphaValue;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the derived sizes are recomputed here. The screen and keyboard metrics stay as
		// measureKeyboard read them at construction.
		computeLayout();
		canvas.translate(paddingLeft, 0);
		drawTopRow(canvas);
		drawCandidateColumn(canvas);
		drawNumberPad(canvas);
		drawDeleteRow(canvas);
		// drawBottomRow must stay last, because it does not translate the canvas back to the
		// origin.
		drawBottomRow(canvas);
	}

	/**
	 * Lays out six slots of keyWidth across the strip: the settings icon, the four toolbar icons,
	 * then cancel. The final translate returns the canvas to the start of the strip.
	 */
	private void drawTopRow(Canvas canvas) {
		updateSettingsIcon();
		Rect itemSize = new Rect(0, 0, keyWidth, rowHeight);
		currentSettingsIcon.setBounds(getCenteredBounds(itemSize,currentSettingsIcon));
		currentSettingsIcon.draw(canvas);
		for(int i = 0; i < MAX_ROWS; i++) {
			canvas.translate(keyWidth, 0);
			Drawable keyDrawable = keyDrawables[i][0];
			keyDrawable.setBounds(getCenteredBounds(itemSize, keyDrawable));
			keyDrawable.draw(canvas);
		}

		canvas.translate(keyWidth, 0);
		itemSize = new Rect(0, 0, keyWidth, rowHeight);
		cancelIcon.setBounds(getCenteredBounds(itemSize, cancelIcon));
		cancelIcon.draw(canvas);

		canvas.translate(-keyWidth * (MAX_ROWS + 1), 0);
	}

	/**
	 * Returns bounds relative to (0,0) and ignores the item's left and top. For example, a 180x150
	 * slot and a 60x60 icon give (60,45,120,105); an icon larger than its slot gets negative
	 * offsets and overflows equally on both sides.
	 */
	private Rect getCenteredBounds(Rect itemSize,Drawable drawableIcon){
		int drawableWidth = drawableIcon.getIntrinsicWidth();
		int drawableHeight = drawableIcon.getIntrinsicHeight();
		int left = (itemSize.width() - drawableWidth)/2;
		int top = (itemSize.height() - drawableHeight)/2;
		return new Rect(left,top,left+drawableWidth,top+drawableHeight);
	}
	private void drawCandidateColumn(Canvas canvas) {
		canvas.translate(0, keyboardTop + 1);
		functionKeyDrawable.setAlpha(keyAlpha);
		functionKeyDrawable.setBounds(new Rect(0, 0, sideKeyWidth,
			sideKeyHeight));
		functionKeyDrawable.draw(canvas);

		stripDivider.setAlpha(keyAlpha);
		Rect paddingRect = new Rect();
		functionKeyDrawable.getPadding(paddingRect);
		stripDivider.setBounds(paddingRect.left, 0, sideKeyWidth
			- paddingRect.right, stripDivider.getIntrinsicHeight());
		// Splits the column, less 7dp, into four bands. Example: if 7dp is 21px and sideKeyHeight
		// is 600, each band is 144, and dividers fall at 144, 288, 432 and 576.
		int defaultDeviderHeight = (sideKeyHeight - UiUtils
			.dpToPixels(7.0f))
			/ MAX_ROWS;
		for(int i = 0; i < MAX_ROWS; i++) {
			canvas.translate(0, defaultDeviderHeight);
			stripDivider.draw(canvas);
		}
		canvas.translate(0, -defaultDeviderHeight * MAX_ROWS);
		String labelString = resources
			.getString(R.string.candidate_vertical_default_punctuation_chn);
		// The resource string must hold at least four tab-separated entries, or labels[i] below
		// throws.
		String[] labels = labelString.split("\\t");
		// Grows the dimension by one density-scaled pixel for each point of baseTextSize above 20.
		// For example, size 24 at density 3 adds 12px.
		int textSize=resources.getDimensionPixelSize(R.dimen.candidate_text_size)+(int)(UiUtils.scaleByDensity(1.0f)*(baseTextSize-20));
		textSize*=1;
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(mainTypeface);
		paint.setTextAlign(Align.CENTER);
		// Places the baseline so that the text sits roughly centered in the first band; each later
		// label moves down one band.
		int y = (defaultDeviderHeight/2+textSize/2)-(int)paint.descent()/2;
		canvas.translate(sideKeyWidth/2, y);
		for (int i=0;i<MAX_ROWS;i++){
			canvas.drawText(labels[i], 0, 0, paint);
			canvas.translate(0,defaultDeviderHeight);
		}
		canvas.translate(-sideKeyWidth/2, -y-defaultDeviderHeight*MAX_ROWS);
		canvas.translate(0, -keyboardTop - 1);
	}

	private void drawNumberPad(Canvas canvas) {
		canvas.translate(sideKeyWidth, keyboardTop + 1);
		Rect keyRect = new Rect(0, 0, numKeyWidth, keyHeight);
		// The third column and the last row absorb the division remainders. With 726 and 242 the
		// third column is 242 wide; with 600 and 200 the last row is 200 high.
		int lastKeyWidth = centerWidth - numKeyWidth * 2;
		int lastKeyHeight = sideKeyHeight - keyHeight*2;
		Rect lastRect = new Rect(0, 0, lastKeyWidth, keyHeight);
		Rect firstRect = new Rect(0, 0, numKeyWidth, lastKeyHeight);
		keyBackground.setAlpha(keyAlpha);
		paint.setTextAlign(Align.CENTER);
		float textSize=resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large)*textScale;
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		int dy = (int)(textSize/ 2.0f)+ keyHeight / 2 - (int) paint.descent()/2;
		int dx = numKeyWidth / 2;
		for(int i = 0; i < 9; i++) {
			// Keys 2, 5 and 8 form the third column, keys 6 and 7 are the bottom row, and key 8
			// takes both the remainder width and the remainder height.
			if(((i + 1) % 3) == 0) {
				if(i==8) {
					keyBackground.setBounds(new Rect(0,0,lastKeyWidth,lastKeyHeight));
				} else {
					keyBackground.setBounds(lastRect);
				}

			} else if(i>5){
				keyBackground.setBounds(firstRect);
			}else {
				keyBackground.setBounds(keyRect);
			}
			keyBackground.draw(canvas);
			canvas.translate(dx, dy);
			if(i != 0) {
				paint.setTypeface(alphaTypeface);
				canvas.drawText(KEYPAD_LETTERS[i], 0, 0, paint);
			} else {
				drawSymbolKey(canvas);
			}

			// At a row end the canvas steps back two columns and down one row. Since the third
			// column starts at 2*numKeyWidth, this lands at x=0; otherwise it moves one column
			// right.
			if(((i + 1) % 3) == 0) {
				canvas.translate((-2 * numKeyWidth) - dx, keyHeight - dy);
			} else {
				canvas.translate(numKeyWidth - dx, -dy);
			}
		}

		// After nine keys the origin is three rows down, so this resets it to the pad's top-left
		// for the superscript pass.
		canvas.translate(0, -keyHeight * 3);
		textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smallest)
			*textScale;
		dx = numKeyWidth / 2;
		// Places each digit 1 to 9 near the top-center of its key, below the top padding of the
		// key background.
		dy = resources.getDimensionPixelSize(R.dimen.key_superscript_text_margin_y)
			+ (int) (textSize / 2.0f) + (int)paint.descent()/2+paddingRect.top;
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		canvas.translate(dx, dy);
		paint.setColor(numberColor);
		for(int i = 0; i < 9; i++) {
			canvas.drawText(new StringBuilder().append(i + 1).toString(), 0, 0, paint);

			if(((i + 1) % 3) == 0) {
				canvas.translate(-2 * numKeyWidth, keyHeight);
			} else {
				canvas.translate(numKeyWidth, 0);
			}
		}

		canvas.translate(-dx, -keyHeight * 3 - dy);
		canvas.translate(-sideKeyWidth, -keyboardTop - 1);
	}

	/**
	 * Entered with the origin at the key's horizontal center and on its text baseline. It shifts
	 * to the key's left edge, centers the three labels as one run, then restores the size, color
	 * and alignment. The typeface stays mainTypeface, and the pad loop sets alphaTypeface again
	 * before the next key.
	 */
	private void drawSymbolKey(Canvas canvas) {
		float oriTextSize = paint.getTextSize();
		int oriTextColor = paint.getColor();
		canvas.translate(-numKeyWidth / 2, 0);
		String[] labels = symbolLabels.split("\\n");
		int labelsLength = labels.length;
		int[] lengths = new int[labelsLength];
		int primaryColor = symbolColor, secondaryColor = symbolAltColor;
		int length = 0;
		float textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small)
			* Math.min(1.2f, textScale);
		paint.setTypeface(symbolTypeface);
		paint.setTextSize(textSize);
		for(int i = 0; i < labels.length; i++) {
			// All three widths are measured in symbolTypeface, and the combined run is centered
			// from their sum.
			lengths[i] = (int) UiUtils.measureText(paint, labels[i]);
			length += lengths[i];
		}
		paint.setColor(primaryColor);
		paint.setTextAlign(Align.LEFT);
		int x = (numKeyWidth - length) / 2;
		canvas.drawText(labels[0], x, 0, paint);
		paint.setTypeface(mainTypeface);
		
		String zhEn = labels[1] + labels[2];
			paint.setColor(secondaryColor);
			canvas.drawText(zhEn, x + lengths[0], 0, paint);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(oriTextColor);
		paint.setTextSize(oriTextSize);
		canvas.translate(numKeyWidth / 2, 0);
	}

	/**
	 * Draws the right column at x = sideKeyWidth + centerWidth, one pixel wider than the side
	 * keys: delete, then a glyph with the stroke label, then "0".
	 */
	private void drawDeleteRow(Canvas canvas) {
		int dx = sideKeyWidth + centerWidth;
		canvas.translate(dx, keyboardTop + 1);
		Rect rect = new Rect(0, 0, sideColumnWidth + 1, sideColumnHeight);
		baseBackground.setAlpha(keyAlpha);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		deleteIcon.setBounds(getCenteredBounds(rect, deleteIcon));
		deleteIcon.draw(canvas);
		canvas.translate(0, sideColumnHeight);
		paint.setTypeface(mainTypeface);
		// Reuses the bounds of the delete key one row lower.
		baseBackground.draw(canvas);
		float textSize = (int) (DP_ONE * 16f) * textScale;
		dx = (sideColumnWidth / 2);
		int dy = resources.getDimensionPixelSize(R.dimen.key_superscript_text_margin_y)*2 
			+paddingRect.top;
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		canvas.translate(dx, dy);
		paint.setColor(iconColor);
		canvas.drawText("\ue006", 0, 0, paint);
		canvas.translate(-dx, -dy);
		
		drawStrokeLabel(canvas);
		canvas.translate(0, sideColumnHeight);
		// The last key takes the leftover height, the same remainder as the pad's bottom row.
		int lastKeyHeight = sideKeyHeight - keyHeight * 2;
		rect = new Rect(0,0,sideColumnWidth + 1,lastKeyHeight);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		drawCenteredLabel(canvas, "0", sideColumnWidth, alphaTypeface);
		// Undoes the two row steps, then the column offset.
		canvas.translate(0, sideColumnHeight * -2);
		canvas.translate(-sideKeyWidth - centerWidth, -keyboardTop - 1);
	}

	private void drawStrokeLabel(Canvas canvas) {
		float textSize = (int) resources.getDimensionPixelSize(R.dimen.key_text_size_small)
			* textScale;
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(mainTypeface);
		int dx = sideColumnWidth / 2;
		int dy = sideColumnHeight / 2;
		paint.setColor(labelColor);
		canvas.translate(dx, dy);
		String[] labels = strokeLabels.split("\n");
		canvas.drawText(labels[0], 0, 0, paint);
		// The second line's baseline sits one text size below the first, which is at the key's
		// vertical center.
		canvas.translate(0, (int)textSize);
		canvas.drawText(labels[1], 0, 0, paint);
		canvas.translate(-dx, -dy-(int)textSize);
	}

	private void drawCenteredLabel(Canvas canvas, String chars, int width,
		Typeface typeface) {
		float textSize = (int) resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small)
			* textScale;
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(typeface);
		paint.setColor(labelColor);
		int dx = width / 2;
		// Vertical centering always uses keyHeight, even when the key passed in is taller or
		// shorter, as with "0".
		int dy = (int) (textSize / 2.0f) + keyHeight / 2;
		canvas.translate(dx, dy);
		canvas.drawText(chars, 0, 0, paint);
		canvas.translate(-dx, -dy);
	}

	private void drawBottomRow(Canvas canvas) {
		// Moves to the last quarter of the keyboard, which lies directly below the 3/4-height pad.
		// With a height of 800 the row spans 600 to 800.
		canvas.translate(0, keyboardTop + keyboardHeight- keyHeight);
		Rect rect = new Rect(0, 0, sideKeyWidth, keyHeight);
		baseBackground.setAlpha(keyAlpha);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		drawCenteredLabel(canvas, "符", sideColumnWidth, mainTypeface);
		canvas.translate(sideKeyWidth, 0);
		rect = new Rect(0, 0, numKeyWidth, keyHeight);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		drawCenteredLabel(canvas, "123", numKeyWidth, alphaTypeface);
		canvas.translate(numKeyWidth, 0);
		drawVoiceAndSpace(canvas);
		canvas.translate(numKeyWidth, 0);
		int lastKeyWidth = centerWidth - numKeyWidth * 2;
		rect = new Rect(0, 0, lastKeyWidth, keyHeight);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		drawChineseEnglishLabel(canvas);
		canvas.translate(lastKeyWidth, 0);
		// The return key extends one pixel past sideKeyWidth, in the same way as the right column.
		rect = new Rect(0, 0, sideKeyWidth + 1, keyHeight);
		baseBackground.setBounds(rect);
		baseBackground.draw(canvas);
		returnIcon.setBounds(getCenteredBounds(rect,returnIcon));
		returnIcon.draw(canvas);
	}

	private void drawChineseEnglishLabel(Canvas canvas) {
		paint.setTypeface(mainTypeface);
		float mTextSize = (int) resources.getDimensionPixelSize(R.dimen.key_text_size_medium);
		float lTextSize = (int) resources.getDimensionPixelSize(R.dimen.key_text_size_small);
		mTextSize*=textScale;
		lTextSize*=textScale;
		// dx is half the combined width of the two sizes, less the descent. The large character is
		// drawn that far left of the key center, and the small label starts that far to its right.
		int dx = (int)((mTextSize+lTextSize)/2.0f-paint.descent());
		int dy = (int) (mTextSize / 2.0f);
		int startX = numKeyWidth / 2 - dx;
		dy=keyHeight / 2 + dy;
		canvas.translate(startX, dy);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(mTextSize);
		paint.setColor(labelColor);
		String mChars = "中";
		String lChars = "/"+"英";
		canvas.drawText(mChars, 0, 0, paint);
		canvas.translate(dx, 0);
		int ldx = (int)(lTextSize/2.0f);
		// Raises the smaller label by half the size difference, so that it sits vertically
		// centered on the large character.
		int ldy = (int) ((mTextSize-lTextSize)/2.0f);
		canvas.translate(ldx, -ldy);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(lTextSize);
			paint.setColor(englishColor);
			canvas.drawText(lChars, 0, 0, paint);
		// Reverses the total shift, x = startX + dx + ldx and y = dy - ldy, back to the key's
		// origin.
		canvas.translate(-ldx-numKeyWidth / 2, ldy-dy);
	}

	private void drawVoiceAndSpace(Canvas canvas){
		Rect rect = new Rect(0, 0, numKeyWidth, keyHeight);
		keyBackground.setBounds(rect);
		keyBackground.setAlpha(keyAlpha);
		keyBackground.draw(canvas);
		int voiceWidth = voiceIcon.getIntrinsicWidth();
		int voiceHeight = voiceIcon.getIntrinsicHeight();
		int spaceWidth = spaceIcon.getIntrinsicWidth();
		int spaceHeight = spaceIcon.getIntrinsicHeight();
		int margin = UiUtils.dpToPixels(4.0f);
		int dx = numKeyWidth/2-voiceWidth/2;
		// Centers the voice icon, the 4dp margin and the space icon as one stack. Example:
		// keyHeight 200, icons 60 and 30 high, margin 12 gives dy 49, and the space icon starts at
		// 121.
		int dy = (keyHeight-(voiceHeight+margin+spaceHeight))/2;
		canvas.translate(dx, dy);
		voiceIcon.setBounds(new Rect(0,0,voiceWidth,voiceHeight));
		voiceIcon.draw(canvas);
		canvas.translate(-dx, -dy);

		dx = numKeyWidth/2-spaceWidth/2;
		dy = voiceHeight+dy+margin;
		canvas.translate(dx, dy);
		spaceIcon.setBounds(new Rect(0,0,spaceWidth,spaceHeight));
		spaceIcon.draw(canvas);
		canvas.translate(-dx, -dy);
	}


	/**
	 * One drawable serves as the pad, side and function key background at once, so the alpha set
	 * on it applies to all three roles. The padding is read again because the superscript offsets
	 * depend on it.
	 */
	public void setKeyBackground(Drawable d){
		baseBackground = d;
		keyBackground = d;
		functionKeyDrawable = d;
		baseBackground.getPadding(paddingRect);
		invalidate();
	}
	
	/**
	 * Only the letter, "0" and "123" labels use alphaTypeface; the other labels keep mainTypeface.
	 */
	public void setKeyTypeface(int pos) {
		alphaTypeface = ime.getTypeface(pos);
		invalidate();
	}
}
