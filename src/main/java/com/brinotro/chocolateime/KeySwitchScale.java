/*
 * Draws a popup of alternate characters above a pressed key, or at a touch point when there is no
 * key, and tracks which one the finger is over. init loads and tints the theme's background,
 * indicator and highlight drawables and resets state. show stores the key, keyboard and
 * candidates, works out rows, calls layoutCandidates for the horizontal bounds, and allocates the
 * per-candidate arrays. setOffset records finger movement and redraws. Each onDraw recomputes the
 * vertical placement, moves the highlight, maps it to a candidate through setSelectedIndex and
 * paints everything, which getSelectedText then reports. show must run before the first draw,
 * because drawCandidates needs the arrays and bounds it sets.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.View;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

public class KeySwitchScale extends View{
	/**
	 * The text sizes are resolved once, when the class loads, from ChocolateIME.appContext, so
	 * that static context must already be set by then.
	 */
	private static final int TEXT_SIZE_SYMBOL = ChocolateIME.appContext.getResources()
			.getDimensionPixelSize(R.dimen.common_bg_text_size);
	private static final int TEXT_SIZE_XL = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 18f);
	private static final int TEXT_SIZE_L = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 16f);
	private static final int TEXT_SIZE_M = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 14f);
	/**
	 * Same 14dp value as TEXT_SIZE_M, but type 2 uses it for both its measured width and its
	 * highlighted size.
	 */
	private static final int TEXT_SIZE_M2 = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 14f);
	private static final int TEXT_SIZE_S = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 12f);
	
	/**
	 * Values passed as switchType to show. Type 1 puts each candidate on its own row, type 9 uses
	 * four or five columns, types 7 and 8 swap in a neighbouring key, and type 10 is placed by the
	 * touch point.
	 */
	static public final int TYPE_0 = 0;
	static public final int TYPE_1 = 1;
	static public final int TYPE_2 = 2;
	static public final int TYPE_3 = 3;
	static public final int TYPE_4 = 4;
	static public final int TYPE_5 = 5;
	static public final int TYPE_6 = 6;
	static public final int TYPE_7 = 7;
	static public final int TYPE_8 = 8;
	static public final int TYPE_9 = 9;
	static public final int TYPE_10 = 10;
	
	/**
	 * Every constructor calls init, which reads the theme drawables; if that fails, the view
	 * exists but isReady reports false.
	 */
	public KeySwitchScale(Context context) {
		super(context);
		init(context);
	}
	
	public KeySwitchScale(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public KeySwitchScale(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}


	// 弹出窗口行数
	private int rowCount = 1;
	private NinePatchDrawable backgroundDrawable;
	private Drawable indicatorDrawable;
	private Drawable highlightDrawable;
	/**标志可用性**/
	private boolean ready = false;
	/**背景drawable高度**/
	private int backgroundHeight;
	
	/**
	 * gap is the horizontal space between cells. topOffset evaluates to zero, so subtracting it
	 * changes nothing.
	 */
	private final int gap = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 4f);
	private final int topOffset = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 0f);
	private Context context;
	// 候选词数组
	private String[] candidates;
	private String selectedString;
	// 单个候选词的大小，包括上下左右间隔，均为预估
	private int cellWidth;
	private int minCellSize;
	private int indicatorWidth, indicatorHeight;
	/**
	 * Per-candidate geometry: candidateX is the left x of the text, textY the baseline,
	 * textPadding the inset that centres the text in its cell, and rowTextY the top of the
	 * highlight box for that candidate's row. show allocates these arrays and drawCandidates fills
	 * them.
	 */
	private int[] candidateX;
	private int[] textY;
	private int[] textPadding;
	private int[] rowTextY;
	private int boundLeft, boundRight;
	private int popupWidth;
	/**
	 * layoutCandidates sets the left and right edges; drawCandidates sets the top and bottom on
	 * every draw.
	 */
	private int popupTop, popupLeft, popupRight, popupBottom;
	private int candidateWidth, candidateHeight = 0;
	private int columnCount = 5; // 每行按键个数
	private Paint paint;

	/**
	 * -1 means nothing is selected yet; setSelectedIndex gives feedback only when the selection
	 * moves away from a real index.
	 */
	private int selectedIndex = -1;

	private Keyboard.Key key; // 哪个按键触发的候选词栏
	private LatinKeyboard keyboardView; // 当前键盘
	// 高亮区域上下左右边界
	private int highlightLeft = 0;
	private int highlightTop = 0;
	private int highlightRight = 0;
	private int highlightBottom = 0;
	/**
	 * Distance from the highlight bottom down to the indicator bottom; on scrollable popups it is
	 * added to the highlight top.
	 */
	int highlightBottomGap;
	// 候选词窗口相对于原位置的偏移
	private int shiftX = 0;
	private int shiftY = 0;
	/**
	 * Vertical correction set by layoutCandidates: a negative raw value is kept, 0 when a key is
	 * present, and a positive offset when there is no key.
	 */
	int drawY;//背景偏移
	// 记录点击位置，用于定位
	int touchX;
	int touchY;
	/**
	 * For type 10, the highlight top inside the popup, kept while the highlight starts at the
	 * indicator.
	 */
	private int savedTop;//记录一个高度
	
	boolean highlightVisible = true;
	private ChocolateIME ime;

	// switchScale实际情况类型
	private int type;
	
	
	/**
	 * Any exception is printed and swallowed, for example when the theme background is not a
	 * NinePatchDrawable, and ready then stays false. It also resets the counters, selection,
	 * highlight bounds and shifts, so calling it again reuses the view.
	 */
	public boolean init(Context context){
		ready = false;
		try {
			this.context = context;
	
			backgroundDrawable = (NinePatchDrawable)KeyboardTheme.popupBackground;
			indicatorDrawable = KeyboardTheme.popupIndicator;			
			highlightDrawable = KeyboardTheme.popupHighlight;
			UiUtils.applyColorFilterToDrawable(backgroundDrawable);			
			UiUtils.applyColorFilterToDrawable(indicatorDrawable);			
			UiUtils.applyColorFilterToDrawable(highlightDrawable);			

			indicatorHeight = indicatorDrawable.getIntrinsicHeight();
			indicatorWidth = indicatorDrawable.getIntrinsicWidth();			
			backgroundHeight = backgroundDrawable.getIntrinsicHeight();
			// The highlight box is the drawable's intrinsic size plus 6dp of height.
			// layoutCandidates overwrites the width for types 1, 2, 3 and 10.
			candidateHeight = highlightDrawable.getIntrinsicHeight() + UiUtils.dpToPixelsWithContext(this.context, 6);
			candidateWidth = highlightDrawable.getIntrinsicWidth();
			
			// The application context must be a ChocolateIME, or the cast fails and init returns
			// false.
			this.ime = (ChocolateIME)this.context.getApplicationContext();
			
			cellWidth = UiUtils.dpToPixelsWithContext(this.context, 26f);
			minCellSize = UiUtils.dpToPixelsWithContext(this.context, 26f);
			
			rowCount = 1;
			selectedIndex = -1;
			columnCount = 5;
			highlightLeft = 0;
			highlightTop = 0;
			highlightRight = 0;
			highlightBottom = 0;
			shiftX = 0;
			shiftY = 0;
			highlightVisible = true;
			
			ready =  true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ready;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Must be called before show for keyless popups, because layoutCandidates centres type 10 on
	 * touchX and drawCandidates centres the indicator on it.
	 */
	public void setTouchPosition(float x, float y) {
		this.touchX = (int)x;
		this.touchY = (int)y;
	}
	/**
	 * The letter and digit tests below read the key parameter, not this.key. They therefore see
	 * the pressed key even after updateKeyForShift has swapped this.key for a neighbour. For a key
	 * that is neither letter nor digit, candidates keeps its earlier value.
	 */
	public void show(Keyboard.Key key, LatinKeyboard kv,
			String[] values, String selectedText, int switchType) {

		this.key = key;
		this.keyboardView = kv;//当前键盘对象
		this.type = switchType;

		// 类型7/8时改用相邻的key
		updateKeyForShift();
		
		// Letter keys take the caller's list only when it is non-null; digit keys always use the
		// fixed table from getStringsValue.
		if (key!=null&&Character.isLetter(key.codes[0])) {
			if (values != null) {
				this.candidates = values;
			}
			this.selectedString = selectedText;
		} else if (key!=null&&Character.isDigit(key.codes[0])) {
			this.candidates = getStringsValue();
			this.selectedString = selectedText;
		} else if(key ==null){
			this.candidates = values;
			this.selectedString = selectedText;
		}	
		// Type 9 needs a non-null key. Keys '7' and '9' have nine candidates and get five columns;
		// the others have seven and get four.
		if (this.type == TYPE_9) {
			if (key.codes[0] == '7'
					|| key.codes[0] == '9') {
				columnCount = 5;
			} else {
				columnCount = 4;
			}
		}
		
		// Rows round up: seven candidates in five columns gives 7/5 = 1 plus one for the
		// remainder, so 2 rows. Type 1 gives one row per candidate, and with no key rowCount keeps
		// its current value.
		if (this.type == TYPE_1) {
			rowCount = candidates.length;
		} else if (key!=null){
			rowCount = candidates.length / columnCount;
			if (candidates.length % columnCount != 0)
				rowCount++;
		}	
			
			
		// Must run after rowCount and columnCount are set, since it reads both. It may also
		// reorder candidates at the screen edges, so the selection search below finds the index in
		// the final order.
		layoutCandidates();
		
		// The first equal entry becomes the selection. If nothing matches, selectedIndex keeps its
		// previous value.
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i].equals(selectedText)) {
				setSelectedIndex(i);
				break;
			}
		}
		// Sized from the final candidate list; the edge reorderings keep the same length.
		candidateX = new int[candidates.length];
		textY = new int[candidates.length];
		textPadding = new int[candidates.length];
		rowTextY = new int[candidates.length];
	}
	
	/**
	 * Horizontal movement is amplified by 1.2 in both branches, so an offsetX of 50 gives a shiftX
	 * of 60, while vertical movement is used as is. invalidate re-runs the whole selection pass in
	 * drawCandidates.
	 */
	public void setOffset(float offsetX, float offsetY) {
		if (key == null) {
			shiftX = (int)(offsetX * 1.2);
		} else {
			shiftX = (int)(offsetX * 1.2);
		}
		shiftY = (int)offsetY;
		invalidate();
	}

	/**
	 * No layout is cached between frames; every draw recomputes positions and the selection from
	 * the current shifts.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawCandidates(canvas);
	}
	
	
	// 计算候选词大小
		private void layoutCandidates() {
			paint = new Paint();
			backgroundHeight += UiUtils.dpToPixelsWithContext(context, 8f);

			int drawY = 0;
			if (key != null) {//key长按弹出的键盘窗口
				drawY = getCandidateViewHeight() + key.y - backgroundHeight
				        - indicatorHeight + UiUtils.dpToPixelsWithContext(context, 3f) - topOffset
				        -(rowCount-1)*backgroundDrawable.getIntrinsicHeight();
			}

			// Types 2, 3 and 10 size cells from the first candidate: the cell is the text width
			// plus 8dp and the highlight the text width plus 12dp. Type 1 measures the last
			// candidate. The other types keep the 26dp cell and the highlight's intrinsic width
			// from init.
			if (type == TYPE_2) {
				paint.setTextSize(TEXT_SIZE_M2);
				float textWidth = paint.measureText(candidates[0], 0,
						candidates[0].length());
				cellWidth = (int)(UiUtils.dpToPixelsWithContext(context, 8f) + textWidth);
				candidateWidth = (int)(textWidth + UiUtils.dpToPixelsWithContext(context, 12f));
			} else if (type == TYPE_1) {
				paint.setTextSize(TEXT_SIZE_L);
				float textWidth = paint.measureText(
						candidates[candidates.length - 1], 0,
						candidates[candidates.length - 1].length());
				cellWidth = (int)(textWidth);
				candidateWidth = (int)(textWidth + UiUtils.dpToPixelsWithContext(context, 2f));
			} else if (type == TYPE_3) {
				paint.setTextSize(TEXT_SIZE_L);
				float textWidth = paint.measureText(candidates[0], 0,
						candidates[0].length());
				cellWidth = (int)(UiUtils.dpToPixelsWithContext(context, 8f) + textWidth);
				candidateWidth = (int)(textWidth + UiUtils.dpToPixelsWithContext(context, 12f));
			} else if (type == TYPE_10) {
				paint.setTextSize(TEXT_SIZE_XL);
				float textWidth = paint.measureText(candidates[0], 0,
						candidates[0].length());
				cellWidth = (int)(UiUtils.dpToPixelsWithContext(context, 8f) + textWidth);
				candidateWidth = (int)(textWidth + UiUtils.dpToPixelsWithContext(context, 12f));
			}
			
			// Width is 8dp padding on each side plus the cells and gaps, capped at five columns.
			// With a 26dp cell and 4dp gap, three candidates give 16 + 78 + 8 = 102dp, and more
			// than five give 16 + 130 + 16 = 162dp.
			if(type == TYPE_1) {
				popupWidth = UiUtils.dpToPixelsWithContext(context, 8f) * 2 + cellWidth;
			} else if(type == TYPE_9) {
				popupWidth = UiUtils.dpToPixelsWithContext(context, 8f) * 2 + cellWidth * columnCount + (columnCount - 1) * gap;
			} else {
				popupWidth = UiUtils.dpToPixelsWithContext(context, 8f) * 2 + cellWidth * candidates.length + (candidates.length - 1) * gap;
				if(candidates.length > 5) {
					popupWidth = UiUtils.dpToPixelsWithContext(context, 8f) * 2 + cellWidth * 5 + gap * 4;
				}
			}
			
			Rect ms = new Rect();
			getWindowVisibleDisplayFrame(ms);

			// Type 9 keys '3', '6' and '9' right-align the popup so that its right padding edge
			// meets the indicator's right side. Other type 9 keys left-align it to the indicator's
			// left side.
			if(this.type == TYPE_9) {
				if ((key.codes[0] == '3'
						|| key.codes[0] == '6' || key.codes[0] == '9')) {
					this.popupRight = key.x + key.width / 2 + indicatorWidth / 2 + UiUtils.dpToPixelsWithContext(context, 8f) + keyboardView.getKeyboardWidthHint();
					this.popupLeft = popupRight - popupWidth;
				} else {
					this.popupLeft = keyboardView.getKeyboardWidthHint() + key.x + key.width / 2 - indicatorWidth / 2 - UiUtils.dpToPixelsWithContext(context, 8f);
					this.popupRight = popupLeft + popupWidth;
				}
			} else if (key!=null) {
				// The popup is first centred on the key. If it sticks out on the left, it tries
				// aligning its padding edge to the indicator, then the indicator's left, then the
				// keyboard offset alone.
				this.popupLeft = key.x - (popupWidth - key.width) / 2 + keyboardView.getKeyboardWidthHint();
				
				int indicatorLeft = key.x + key.width / 2 - indicatorWidth / 2 + keyboardView.getKeyboardWidthHint();

				popupRight = popupLeft + popupWidth;
				if (popupLeft < 0) {  
					popupLeft = keyboardView.getKeyboardWidthHint() + key.x + key.width / 2 - indicatorWidth / 2 - UiUtils.dpToPixelsWithContext(context, 8f);
					if (popupLeft < 0) {
						popupLeft = indicatorLeft;
						if(popupLeft < 0) {
							popupLeft = keyboardView.getKeyboardWidthHint();
						}
					}
					// Non-digit keys reorder their candidates so the preset value sits at the edge
					// nearest the key.
					if(!Character.isDigit(key.codes[0])) {
						//边缘处理
					    candidates = getShortCutLeftStringValue();
					}
					popupRight = popupLeft + popupWidth;
				} else if (popupRight > (LatinIME.isLandscape() ? ChocolateIME.screenWidth
						: ms.right - ms.left)) {  //屏幕的最右边场景
					if (!Character.isDigit(key.codes[0])) {
						//边缘处理
						candidates = getShortCutRightStringValue();
					}
					popupRight = key.x + key.width / 2 + indicatorWidth / 2
							+ UiUtils.dpToPixelsWithContext(context, 8f) + keyboardView.getKeyboardWidthHint();
					if (popupRight > ChocolateIME.screenWidth) {
						popupRight = indicatorWidth + indicatorLeft;
						if (popupRight > ChocolateIME.screenWidth) {
							popupRight = ChocolateIME.screenWidth
									- LatinIME.getKeyboardPaddingRight();
						}
					}
					popupLeft = popupRight - popupWidth; 
				}
			} else if(this.type == TYPE_10) {
				// Keyless type 10 popups centre on the touch x plus the keyboard's left padding
				// and are clamped between the left padding and the screen width minus the right
				// padding.
				this.popupLeft = touchX - popupWidth / 2 + LatinIME.getKeyboardPaddingLeft();
				this.popupRight = popupLeft + popupWidth;
				if (popupLeft < 0) {
					popupLeft = (LatinIME.getKeyboardPaddingLeft());
					popupRight = popupLeft + popupWidth;
				} else if (popupRight > ChocolateIME.screenWidth) {
					popupRight = (ChocolateIME.screenWidth - LatinIME.getKeyboardPaddingRight());
					popupLeft = popupRight - popupWidth;
				}
			}
			
			// A key with a non-negative raw offset stores 0, which tells drawCandidates to apply
			// the key-based top correction. Keyless popups store the background plus indicator
			// height minus 3dp.
			if (drawY < 0) {
				this.drawY = drawY;
			} else if (key != null){
				this.drawY = 0;
			} else if(key == null) {
				this.drawY = backgroundHeight + indicatorHeight - UiUtils.dpToPixelsWithContext(context, 3f);
			}
		}
		
		/**
		 * Looks up the system status_bar_height dimension and returns 0 if the resource is not
		 * found.
		 */
		private int getStatusBarHeight() {
			int result = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}
		// 弹出窗口贴近左边界时重新排列候选词
		private String[] getShortCutLeftStringValue() {
			String[] shortcut = null;
			if (this.type == TYPE_0 || this.type == TYPE_7 || this.type == TYPE_8) {
				int length = candidates.length;
				shortcut = new String[length];
				shortcut[0] = selectedString;//key预定义值排第一
				int keyInputCode = keyboardView.isShifted() ? key.codes[0] : Character.toUpperCase(key.codes[0]);

				if (LatinIME.showKeyCharInAlternates()) {
					int tmp = 2;
					shortcut[1] = String.valueOf((char)keyInputCode);//key值排第二
					for (int i = 0; i < candidates.length; i++) {
						if (!candidates[i].equals(shortcut[0]) && !candidates[i].equals(shortcut[1])) {
							shortcut[tmp] = candidates[i];
							tmp++;
						}
					}
				} else {

					int temp = 1;
					for (int i = 0; i < candidates.length; i++) {
						if (!candidates[i].equals(shortcut[0])) {
							shortcut[temp] = candidates[i];
							temp++;
						}
					}
				}
			} else {
				shortcut = candidates;
				selectedString = shortcut[0];
			}

			return shortcut;
		}
		// 弹出窗口贴近右边界时重新排列候选词
		private String[] getShortCutRightStringValue() {
			String[] shortcut = null;

			if (this.type == TYPE_0 || this.type == TYPE_7 || this.type == TYPE_8) {
				int keyInputCode = keyboardView.isShifted() ? key.codes[0] : Character.toUpperCase(key.codes[0]);
				int length = 5;
				if (candidates.length <= 5) {
					length = candidates.length;
				}
				if (LatinIME.showKeyCharInAlternates()){
					int tmp = 0;
					shortcut = new String[candidates.length];
					shortcut[length - 1] = selectedString;//key预定义值排最后
					shortcut[length - 2] = String.valueOf((char)keyInputCode);//key值排倒数第二
					for (int i = 0; i < candidates.length; i++) {
						if (!candidates[i].equals(shortcut[length - 1]) && 
								!candidates[i].equals(shortcut[length - 2])) {
							while (tmp == length - 1 || tmp == length - 2) {
								tmp++;
							}
							shortcut[tmp] = candidates[i];
							tmp++;
						}
					}
				} else {
					int temp = 0;
					shortcut = new String[candidates.length];
					shortcut[length - 1] = selectedString;
					for (int i = 0; i < candidates.length; i++) {
						if (!candidates[i].equals(shortcut[length - 1])) {
							while (temp == length - 1)
								temp++;
							shortcut[temp] = candidates[i];
							temp++;
						}
					}
				}

			} else {
				int index = 0;
				if (candidates.length > 6) {
					index = 4;
				} else {
					index = candidates.length - 1;
				}

				selectedString = candidates[index];
				shortcut = candidates;
			}
			return shortcut;
		}

		// 候选词drawtext
		private void drawCandidates(Canvas canvas) {
			// Each extra row adds one background height. Row 1 is drawn at the bottom and later
			// rows stack upward, because positions subtract a background height per row.
			int addHeight = (rowCount - 1) * backgroundDrawable.getIntrinsicHeight();
			int drawableHeight = backgroundHeight + addHeight;
			
			popupTop = 0;
			// popupTop is computed only when the canvas is at least the screen height minus the
			// status bar; otherwise it stays 0. With a keyboard, it is the canvas bottom minus the
			// candidate bar and keyboard heights, plus drawY.
			if (canvas.getHeight() >= (ChocolateIME.screenHeight - getStatusBarHeight()))
			{
				if(keyboardView!=null){
					popupTop = canvas.getHeight() - getCandidateViewHeight() - (keyboardView.getHeight()) + drawY;
				}else{
					popupTop = canvas.getHeight() - getCandidateViewHeight() - LatinIME.getKeyboardHeight() - backgroundHeight 
							- indicatorHeight + UiUtils.dpToPixelsWithContext(context, 3f);
				}
					
			}

			// This places the popup so the indicator overlaps its bottom by 3dp and the
			// indicator's bottom lands on key.y, measured from the top of the candidate bar.
			if (drawY == 0) {
				if (key!=null) {//key长按弹下来的候选项才做位置纠正
					popupTop += getCandidateViewHeight() + key.y
							- drawableHeight
							- indicatorHeight + UiUtils.dpToPixelsWithContext(context, 3f) - topOffset;
				}
			}
			
			popupBottom = drawableHeight + popupTop;
			backgroundDrawable.setBounds(popupLeft, popupTop, popupRight,	popupBottom);
			backgroundDrawable.draw(canvas);
			
			// 方向指示器
			int indicatorLeft;
			// The indicator centres on the key, or on touchX without a key, shifted by the left
			// padding and clamped inside the screen.
			if (key != null) {
				indicatorLeft = key.x + key.width / 2 - indicatorWidth / 2 + LatinIME.getKeyboardPaddingLeft();
			} else {
				indicatorLeft = touchX - indicatorWidth / 2 + LatinIME.getKeyboardPaddingLeft();
			}
			int indicatorRight = indicatorLeft + indicatorWidth;
			if (indicatorLeft < 0) {
				indicatorLeft = LatinIME.getKeyboardPaddingLeft();
				indicatorRight = indicatorLeft + indicatorWidth;
			} else if (indicatorRight > ChocolateIME.screenWidth) {
				indicatorRight = ChocolateIME.screenWidth - LatinIME.getKeyboardPaddingRight();
				indicatorLeft = indicatorRight - indicatorWidth;
			}
			int indicatorTop = popupBottom - UiUtils.dpToPixelsWithContext(context, 3f);
			int indicatorBottom = indicatorTop + indicatorHeight;
			indicatorDrawable.setBounds(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
			indicatorDrawable.draw(canvas);
			
			
			// 候选词
			UiUtils.applyColorFilter(paint);
			paint.setAntiAlias(true);
			paint.setTypeface(this.ime.getTypeface(false, true));

			// 高亮区域，居中显示
			int tempX = popupLeft + UiUtils.dpToPixelsWithContext(context, 8f);
			
			for (int i = 0; i<candidates.length; i++) {
				
				if (candidates[i].equals(this.selectedString)) {
					setHighlightTextSize();
					// The highlight is wider than the cell by candidateWidth − cellWidth, so half
					// of that hangs over each side.
					highlightLeft = tempX - (candidateWidth - cellWidth) / 2;
					highlightTop = popupTop 
							+ (backgroundHeight - UiUtils.dpToPixelsWithContext(context, 3f) - candidateHeight)/2
							+ addHeight;
					// Type 10 starts its highlight at the indicator and keeps the in-popup top in
					// savedTop for the visibility check further down.
					if (type == TYPE_10) {
						savedTop = highlightTop;
						highlightTop = indicatorTop;
					}
					highlightRight = highlightLeft + candidateWidth;
					highlightBottom = highlightTop + candidateHeight;
					highlightBottomGap = indicatorBottom - highlightBottom;
					highlightLeft += shiftX;
					highlightRight += shiftX;
					// On multi-row or type 1 popups, vertical finger movement moves the highlight:
					// its top first drops by the gap to the indicator bottom, then both edges
					// follow shiftY.
					boolean onBoard = isScrollable();
					if (onBoard) {
						highlightTop += highlightBottomGap;
						highlightTop += shiftY;
						highlightBottom += shiftY;
					}
				} else {
					setNormalTextSize();
				}
				float textWidth = paint.measureText(candidates[i], 0,
						candidates[i].length());
				textPadding[i] = (int)((cellWidth - textWidth) / 2f);

				// Row breaks: type 1 restarts every cell at the left, type 9 at index 4 or 5
				// depending on columnCount, and the other types every five cells, up to index 15.
				if (type == TYPE_1) {
					// 每个候选词单独一行
					tempX = popupLeft
							+ UiUtils.dpToPixelsWithContext(context, 8f);
				} else if (type == TYPE_9) {
					if (columnCount == 4 && i == 4) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					} else if (columnCount == 5 && i == 5) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					}
				} else {
					if (i == 5 || i == 10 || i == 15) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					}
				}

				candidateX[i] = tempX + textPadding[i];

				if (i != candidates.length - 1) {
					tempX += cellWidth + gap;
				} else {
					tempX += cellWidth;
				}

				// tempShowY is a baseline that centres the text in the first row's background
				// minus 3dp; tempY is the highlight top for that row. lineNum is 1-based, so with
				// five columns index 6 gives 7/5 + 1 = 2, one background height higher.
				int tempShowY = popupTop
						+ (int) (((float) (backgroundHeight - UiUtils.dpToPixelsWithContext(context, 3f)) + paint.getTextSize()
								- paint.descent()) / 2);
				int tempY = popupTop + (backgroundHeight - UiUtils.dpToPixelsWithContext(context, 3f) - candidateHeight) / 2;

				if (type == TYPE_1) {
					// 每个候选词单独一行
					textY[i] = tempShowY + addHeight - backgroundDrawable.getIntrinsicHeight() * i;
					rowTextY[i] = tempY + addHeight - backgroundDrawable.getIntrinsicHeight() * i;
				} else {
					int lineNum = (i+1)%columnCount==0 ? (i+1)/columnCount : (i+1)/columnCount+1;
					textY[i] = tempShowY + addHeight - backgroundDrawable.getIntrinsicHeight() * (lineNum-1);
					rowTextY[i] = tempY + addHeight - backgroundDrawable.getIntrinsicHeight() * (lineNum-1);
				}
			}
			


			// tempX cancels out, leaving popupLeft + 8dp. The highlight is later clamped between
			// these inner padding edges.
			boundLeft = tempX - tempX + popupLeft
					+ UiUtils.dpToPixelsWithContext(context, 8f);
			boundRight = popupRight - UiUtils.dpToPixelsWithContext(context, 8f);

			highlightVisible = true;
			// This snaps the highlight top to a row top, allowing a quarter of a candidate height
			// of slack. With rows at y 200 and 150 and a quarter of 10, a top of 165 snaps to 200
			// and 158 snaps to 150. Anything below the bottom row's threshold snaps to the bottom
			// row.
			if(candidates.length>columnCount || (type == TYPE_1)){
				// 高亮区域对齐到所在行
				for(int i = 0;i<candidates.length;i++){
					if(i+1<candidates.length){
						if(highlightTop>=rowTextY[i+1]+candidateHeight/4 && highlightTop<=rowTextY[i]+candidateHeight/4){//拇指往上偏的话，超过1/4也算到下一行了
						highlightTop = rowTextY[i];
							break;
						}else if(highlightTop>rowTextY[i]+candidateHeight/4){//下边碰到的都没有找的也就是最下面一行
							highlightTop = rowTextY[i];
							break;
						}
					}else{
						 if(highlightTop<=(rowTextY[i]+candidateHeight/4)){//最下面一行
							highlightTop = rowTextY[i];
						break;
						}		
					}
				}
				highlightBottom = highlightTop + candidateHeight;
			}
			
			// A single-row type 10 popup shows the highlight, back at savedTop, only once
			// indicatorTop + shiftY is above savedTop plus half a candidate height, so the finger
			// has to move up far enough. Otherwise the highlight is hidden and getSelectedText
			// returns an empty string.
			if (rowCount == 1 && type == TYPE_10) {
				if (highlightTop + shiftY < savedTop + candidateHeight / 2) {
					highlightTop = (savedTop);
					highlightBottom = highlightTop + candidateHeight;
					highlightVisible = true;
				} else {
					highlightVisible = false;
				}
			}
			
			if (highlightLeft < boundLeft) {
				highlightLeft = boundLeft;
				highlightRight = boundLeft + candidateWidth;
			} else if (highlightRight > boundRight) {
				highlightRight = boundRight;
				highlightLeft = boundRight - candidateWidth;
			}
			
			// The 1-based row of the current selection, using the same formula as lineNum.
			int selectedKey = (selectedIndex+1)%columnCount==0 ? (selectedIndex+1)/columnCount : (selectedIndex+1)/columnCount+1;
			for (int i = 0; i<candidates.length; i++) {
				int highlightWidth = candidateWidth - textPadding[i]*2;
				int rowkey = rowTextY[i];
				int textYy = textY[i];
				// A candidate is hit when the highlight's right edge enters the right part of its
				// text or the left edge enters the left part, and either vertical edge falls
				// inside that candidate's row.
				if (((highlightRight > candidateX[i]+highlightWidth/2 && highlightRight <= candidateX[i]+highlightWidth+textPadding[i])
						|| (highlightLeft < candidateX[i]-highlightWidth/2 && highlightLeft >= candidateX[i]-textPadding[i]))
						&& ((highlightTop <= textY[i] && highlightTop >= rowkey)
						|| (highlightBottom >= textYy && highlightBottom <= rowkey+candidateHeight)) ) {
					// A hit on another row moves exactly one row, keeping the column. Moving to a
					// later row clamps to the last candidate; moving back subtracts one row's
					// worth of columns.
					if (candidates.length>columnCount){//多行选中
						int lineNum = (i+1)%columnCount==0 ? (i+1)/columnCount : (i+1)/columnCount+1;
						if(selectedKey!=lineNum){
							if(selectedKey<lineNum){//跨行，移到下一行同一列
								int target = selectedIndex+columnCount<candidates.length ? (selectedIndex+columnCount):(candidates.length-1);
								i=target;
							}else{//移到上一行同一列
								int target = selectedIndex-columnCount;
								i=target;
							}
							highlightTop = rowTextY[i];
						}						
						highlightBottom = highlightTop + candidateHeight;
					}
					setSelectedIndex(i);
					break;
				}
			}
			
			
			// When the highlight sits on a row other than the selection's, this picks the
			// candidate in that row whose text x is closest to the highlight's right edge. It
			// reads rowTextY[selectedIndex], so a selection must exist by this point.
			if (candidates.length>columnCount){//行内焦点微调，位置能对齐
				int x=selectedIndex;
				int distance = -1;
				if(highlightTop!=rowTextY[selectedIndex]){
					for(int temp=0;temp<candidates.length;temp++){
						if(rowTextY[temp]==highlightTop){
							distance = Math.abs(highlightRight-candidateX[temp]);
							x=temp;
							break;
						}
					}
					if(distance!=-1){
						int end = x+columnCount>=candidates.length ? candidates.length : (x+columnCount);
						for(int temps=x;temps<end;temps++){
							if(Math.abs(highlightRight-candidateX[temps])<distance){
								distance = Math.abs(highlightRight-candidateX[temps]);
								x=temps;
							}
						}
					}
				}
				setSelectedIndex(x);
			}
			
			// 重置坐标
			tempX = popupLeft + UiUtils.dpToPixelsWithContext(context, 8f);
			int highlightX = 0;
			for (int i = 0; i < candidates.length; i++) {
				if (type == TYPE_1) {
					tempX = popupLeft
							+ UiUtils.dpToPixelsWithContext(context, 8f);
				} else if (type == TYPE_9) {
					if (columnCount == 4 && i == 4) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					} else if (columnCount == 5 && i == 5) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					}
				} else {
					if (candidates.length > columnCount && i > columnCount-1 && (i == 5 || i == 10 || i == 15)) {
						// 换行
						tempX = popupLeft
								+ UiUtils.dpToPixelsWithContext(context, 8f);
					}
				}
				
				// getSelectedText is empty while the highlight is hidden, so then no candidate
				// gets the highlighted size and highlightX stays 0.
				if(getSelectedText().equals(candidates[i])) {
					setHighlightTextSize();
					highlightX = tempX - (candidateWidth - cellWidth) / 2;
				} else {
					setNormalTextSize();
				}
				float textWidth = paint.measureText(candidates[i], 0,
						candidates[i].length());
				textPadding[i] = (int) ((cellWidth - textWidth) / 2f);
				candidateX[i] = tempX + textPadding[i];

				if (i != candidates.length - 1) {
					tempX += cellWidth + gap;
				} else {
					tempX += cellWidth;
				}
			}

			// 绘制高亮
			if (highlightVisible) {
				highlightLeft = highlightX;
				highlightRight = highlightLeft + candidateWidth;
				highlightDrawable.setBounds(highlightLeft, highlightTop, highlightRight,
						highlightBottom);
				highlightDrawable.draw(canvas);
			}

			for (int i = 0; i < candidates.length; i++) {
				if (candidates[i].equals(getSelectedText()) && highlightVisible) {
					paint.setColor(KeyboardTheme.popupHighlightTextColor);
					setHighlightTextSize();
					// Selected text is drawn in the highlight colour, and fake bold is used only
					// when a custom theme is not active.
					if(ThemeManager.isCustomTheme()){
						paint.setFakeBoldText(false);					
					} else {
						paint.setFakeBoldText(true);
					}
				} else {
					paint.setColor(KeyboardTheme.popupTextColor);
					setNormalTextSize();
					paint.setFakeBoldText(false);
				}
				canvas.drawText(candidates[i], candidateX[i], textY[i], paint);
			}
		}
		
		/** 
		 * 判断是否可以滑动
		 * */
		private boolean isScrollable() {
			// Same condition that enables the row snapping in drawCandidates.
			return candidates.length>columnCount || (type == TYPE_1);
		}
		
		/** 
		 * 类型7/8时改用相邻的key
		 * */
		private void updateKeyForShift() {
			// Type 7 switches to the next key in the keyboard's list only when the key sits at x
			// 0; type 8 always switches to the previous key. Both need a non-null key that has
			// such a neighbour.
			if (type == TYPE_7) {
				if (key.x == 0) {
					List<Keyboard.Key> keys = keyboardView.getKeys();
					key = keys.get(keys.indexOf(key) + 1);
				}
			} else if (type == TYPE_8) {
				List<Keyboard.Key> keys = keyboardView.getKeys();
				key = keys.get(keys.indexOf(key) - 1);
			}
		}

		// 高亮textsize
		private void setHighlightTextSize() {
			// Type 10 matches no branch, so the paint keeps the size it already has. The overflow
			// check measures selectedString at the chosen size, not the candidate being drawn, and
			// falls back to TEXT_SIZE_L when it reaches the highlight width.
			if (type == TYPE_0 || type == TYPE_7 || type == TYPE_8 || type == TYPE_6 || type == TYPE_9) {
				paint.setTextSize(TEXT_SIZE_SYMBOL);
			} else if (type == TYPE_4 || type == TYPE_5) {
				paint.setTextSize(TEXT_SIZE_L);
			} else if (type == TYPE_1) {
				paint.setTextSize(TEXT_SIZE_L);
			} else if (type == TYPE_3) {
				paint.setTextSize(TEXT_SIZE_L);
			} else if (type == TYPE_2) {
				paint.setTextSize(TEXT_SIZE_M2);
			}
			
			if(overflows(paint, this.selectedString)) {
				paint.setTextSize(TEXT_SIZE_L);
			}
		}

		// 非选中 textsize
		private void setNormalTextSize() {
			// Same overflow test as the highlighted size, falling back to TEXT_SIZE_M.
			if (type == TYPE_0 || type == TYPE_7 || type == TYPE_8 || type == TYPE_6 || type == TYPE_9) {
				paint.setTextSize(TEXT_SIZE_XL);
			} else if (type == TYPE_4 || type == TYPE_5) {
				paint.setTextSize(TEXT_SIZE_M);
			} else if (type == TYPE_1) {
				paint.setTextSize(TEXT_SIZE_M);
			} else if (type == TYPE_3) {
				paint.setTextSize(TEXT_SIZE_M);
			} else if (type == TYPE_2) {
				paint.setTextSize(TEXT_SIZE_S);
			}
			
			if(overflows(paint, this.selectedString)) {
				paint.setTextSize(TEXT_SIZE_M);
			}
		}
	
	
	
	/**
	 * @return the drawY
	 */
	public int getDrawY() {
		return drawY;
	}

	
	public int getCandidateViewHeight() {
		// Height of the candidate bar, which drawCandidates uses as the vertical origin above the
		// keyboard.
		return (LatinIME.useAlternateCandidateHeight() ? LatinIME.getAlternateCandidateHeight() : LatinIME.getDefaultCandidateHeight());
	}

	public int getValuesLength() {
		return candidates.length;
	}

	public int getCurrentType() {
		return this.type;
	}

	private boolean overflows(Paint paint, String text) {
		// Equal width counts as overflowing.
		return paint.measureText(text, 0, text.length()) >= candidateWidth;
	}

	// 数字键对应的候选字符
	private String[] getStringsValue() {
		String pressStr = String.valueOf((char)key.codes[0]);
		String[] strings = {"2", "a", "b","c","A","B","C"};
		if (pressStr.equals("2")) {
			strings = new String[]{"2", "a", "b","c","A","B","C"}; 

		} else if (pressStr.equals("3")) {
			strings = new String[]{"d", "e", "f","3","D","E","F"};

		} else if (pressStr.equals("4")) {
			strings = new String[]{"4", "g", "h","i","G","H","I"};

		} else if (pressStr.equals("5")) {
			strings = new String[]{"5", "j", "k","l","J","K","L"};

		} else if (pressStr.equals("6")) {
			strings = new String[]{"m", "n", "o","6","M","N","O"};

		} else if (pressStr.equals("7")) {
			strings = new String[]{"7", "p", "q","r","s","P","Q","R","S"};

		} else if (pressStr.equals("8")) {
			strings = new String[]{"8",  "t", "u","v","T","U","V"};

		} else if (pressStr.equals("9")) {
			strings = new String[]{"w",  "x", "y","z","9","W","X","Y","Z"};

		}
		return strings;
	}
	
	public String getSelectedText() {
		// An empty string while the highlight is hidden; otherwise selectedIndex must be a valid
		// index.
		return this.highlightVisible ? this.candidates[this.selectedIndex] : "";
	}
	
	
	private void setSelectedIndex(int index) {
		// Feedback fires only when moving away from an existing selection, so the first selection
		// made in show is silent.
		if (this.selectedIndex != index) {
			if (selectedIndex != -1) {
				this.ime.getLatinIME().performSelectionFeedback();
			}
			this.selectedIndex = index;
		}
	}
}
