/*
 * Draws a four-row on-screen keyboard of digits, punctuation and symbols and reports which key the
 * user touches. Labels come from one of two static layouts, NORMAL_LAYOUT and SHIFT_LAYOUT, chosen
 * through the static currentLayout and so shared by every instance; the more key flips between
 * them. onTouchEvent only records the touch point and requests a redraw, and drawKeys does the hit
 * test while drawing, storing the hit in pressedRow and pressedColumn, which onTouchEvent,
 * getPresssuggestion and isDeletePressed then read. setService must be called before the first
 * draw, because onDraw reads typefaces from the service's application context without a check.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard view for entering punctuation and symbols.
 */
public class SymbolsView extends View {
	/**
	 * Listener for virtual keyboard events.
	 */
	public interface KeyListener {
		/**
		 * Called on every touch event.
		 * 
		 * @param suggestion label of the pressed key, or null
		 * 
		 * @return true if event is handled.
		 */
		boolean onKey(String suggestion, MotionEvent event);
	}
	
	/**
	 * Sentinel labels placed in the layouts and drawn as icons rather than text; DELETE_LABEL
	 * reaches the listener as the pressed label, while the more key is handled inside the view and
	 * reported as null.
	 */
	public static final String DELETE_LABEL = "delete";
	public static final String MORE_LABEL = "more";

	private static final int NO_SELECTION = -1;

	/**
	 * Key width is the view width divided by this, so rows 0 and 1 fill the width apart from the
	 * rounding remainder, and rows 2 and 3 use the same unit with stretched end keys.
	 */
	private static final int COLUMN_COUNT = 10;
	private static final int ROW_DIGITS = 0;
	private static final int ROW_SYMBOLS_A = 1;
	private static final int ROW_SYMBOLS_B = 2;
	private static final int ROW_BOTTOM = 3;
	private static final int ROW_COUNT = 4;
	private static final String EMPTY_LABEL = "";
	
	private static final int MORE_ROW = 3;
	private static final int MORE_COLUMN = 0;
	private static final int DELETE_ROW = 3;
	private static final int DELETE_COLUMN = 8;
	private static final int SPACE_ROW  = 2;
	
	/**
	 * Column indices of the two edge keys in row 2; LAST_COLUMN_INDEX is 10 because that row has
	 * eleven labels. SECOND_ROW_COLUMN is used in computeKeyRects as a row index, to read the
	 * right edge of row 2's second key.
	 */
	private static final int FIRST_COLUMN = 0;
	private static final int SECOND_ROW_COLUMN = 2;
	private static final int LAST_COLUMN_INDEX = 10;

	/**
	 * Read once when the class loads, so ChocolateIME.appContext must already be set by then.
	 */
	private static Resources resources = ChocolateIME.appContext.getResources();
	/**
	 * Row lengths are 10, 10, 11 and 9, the same as in SHIFT_LAYOUT; drawKeys walks the rectangles
	 * and indexes the current layout with the same row and column, so both layouts must keep equal
	 * row lengths for a layout switch without rebuilding the rectangles. The empty first and last
	 * labels of row 2 make those keys unpressable.
	 */
	private static final String[][] NORMAL_LAYOUT =
		{
		{"1", "2", "3", "4", "5", "6", "7","8", "9","0"},
		{ "？", "！", "：", "；", "…", "～", "（", "）", "“", "”" },
		{ EMPTY_LABEL, "、", "—", "\ufe52", "•", "．", "＜", "＞", "［","］", EMPTY_LABEL }, 
		{ MORE_LABEL, "『", "』", "＄", "π", "％", "‰","∞", DELETE_LABEL }
		};


	private static final String[][] SHIFT_LAYOUT = { 		
											{ "1", "2", "3", "4", "5", "6", "7","8", "9","0" },
			                                { "?", "!", "@", ":", "'", "-", "_","\\", "/","|" },
			                                { EMPTY_LABEL, "<", ">", "(", ")", "[", "]","{", "}","+", EMPTY_LABEL }, // 最后一列无定义
			                                { MORE_LABEL, "$", "%", "&", "=", "#", "*", "\"",DELETE_LABEL } };
	/**
	 * Static, so switching layout in one instance changes it for every SymbolsView; reset()
	 * returns it to NORMAL_LAYOUT.
	 */
	private static String[][] currentLayout = NORMAL_LAYOUT;

	public static final int DEFAULT_KEY_HEIGHT = UiUtils.dpToPixels(45);
	public static final int DEFAULT_ROW_HEIGHT = UiUtils.dpToPixels(60);

	/**
	 * Recomputed as DEFAULT_KEY_HEIGHT times scalePercent each time computeKeyRects runs; row r
	 * starts at r * keyHeight.
	 */
	public int keyHeight = DEFAULT_KEY_HEIGHT;
	/**
	 * One Rect array per row, built on the first draw; layoutReady marks them as built, and they
	 * are not rebuilt for a new size, scale or offset unless reset() is called first.
	 */
	private List<Rect[]> keyRects = new ArrayList<Rect[]>();
	private boolean layoutReady = false;
	private Paint paint = new Paint();

	private float textX, textY;

	private final int keyTextColor = 0xffc6c6c6;
	// touch event
	private int touchX = NO_SELECTION, touchY = NO_SELECTION;
	private boolean touching = false;

	/**
	 * Key found under the touch by the most recent drawKeys, or -1 for none. Because invalidate()
	 * only schedules a redraw, onTouchEvent reads the values from the previous draw, not from the
	 * event it is handling.
	 */
	private int pressedRow, pressedColumn;

	private KeyListener keyListener;
	private ChocolateIME ime;
	/**
	 * Scale and offsets only change the key geometry when computeKeyRects runs; the offsets are
	 * added to the measured width and height.
	 */
	private double scalePercent = 1;
	private int offsetX = 0;
	private int offsetY = 0;

	/**
	 * shifted selects SHIFT_LAYOUT and the back icon on the more key. locked is only stored and
	 * returned here, and cleared by reset().
	 */
	private boolean shifted;
	private boolean locked;

	public SymbolsView(Context context) {
		super(context);
	}

	public SymbolsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SymbolsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchEventListener(KeyListener l) {
		keyListener = l;
	}

	/**
	 * Takes the application context of the given service and casts it to ChocolateIME.
	 */
	public void setService(LatinIME ime) {
		this.ime = (ChocolateIME) ime.getApplicationContext();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The service's typeface is used for the key labels; the default typeface is put back on
		// paint once drawing ends.
		paint.setTypeface(ime.getTypeface(true));
		drawKeys(canvas);
		paint.setTypeface(ime.getDefaultTypeface());
	}

	/**
	 * Initializes the paint brush.
	 */
	private void initPaint() {
		// Resets paint on each draw; the later setColor calls in drawKeys replace the alpha set
		// here with each color's own alpha.
		paint.setAntiAlias(true);
		paint.setAlpha(0);
		paint.setStrokeWidth(0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(LatinIME.getKeyTextSize(
				false, false));
	}

	/**
	 * Draws the keyboard on canvas.
	 */
	private void drawKeys(Canvas canvas) {
		super.onDraw(canvas);
		// -1 cannot fall inside any key rectangle, whose coordinates start at 0, so no key counts
		// as pressed while the finger is up.
		int currentX = touching ? touchX : -1;
		int currentY = touching ? touchY : -1;
		// Cleared on every draw and set again only for a key containing the touch point, so the
		// first draw after release leaves both at -1.
		pressedRow = -1;
		pressedColumn = -1;
		initPaint();
		// Rectangles are built on the first draw, when getWidth() and getHeight() hold their
		// laid-out values.
		if (!layoutReady) {
			computeKeyRects();
			layoutReady = true;
		}

		UiUtils.applyColorFilter(paint);

		paint.setColor(keyTextColor);

		for (int row = 0; row < keyRects.size(); row++) {
			Rect rects[] = keyRects.get(row);
			for (int column = 0; column < rects.length; column++) {
				// Half-open test on rectangles that do not overlap, so a point on a shared edge
				// belongs to the key right of or below it and at most one key is pressed per draw.
				boolean pressed = (currentY >= rects[column].top
						&& currentY < rects[column].bottom
						&& currentX >= rects[column].left && currentX < rects[column].right);
				// The empty edge labels of row 2 never count as pressed, so they are never
				// recorded or reported to the listener.
				if(currentLayout[row][column].equals(EMPTY_LABEL)) {
					pressed = false;
				}
				Drawable key = null;
				// Row 2's edge keys and the more and delete keys get the special background; every
				// key uses the same pressed background.
				if(row==2 && column ==FIRST_COLUMN || row==2 && column ==LAST_COLUMN_INDEX  || row ==ROW_BOTTOM && column ==MORE_COLUMN || row ==ROW_BOTTOM && column ==DELETE_COLUMN){
					if(pressed)
						key = KeyboardTheme.pressedKeyBackgrounds[1];
					else
						key = KeyboardTheme.specialKeyBackground;

				}else{
					if(pressed)
						key = KeyboardTheme.pressedKeyBackgrounds[1];
					else
						key = KeyboardTheme.keyboardBackground;
				}
				
				// When LatinIME.showEdgeKeys is false the two row-2 edge keys get no background
				// but still take up their width.
				if(row==2 && column ==FIRST_COLUMN || row==2 && column ==LAST_COLUMN_INDEX ){
					if(!LatinIME.showEdgeKeys){
						key = null;
					}
				}
				
				UiUtils.applyColorFilterToDrawable(key);
				// Only this branch records the pressed key; both branches draw the background the
				// same way.
				if (pressed) {
					pressedRow = row;
					pressedColumn = column;
					if (key != null) {
						key.setBounds(rects[column].left, rects[column].top,
								rects[column].right, rects[column].bottom);

						key.draw(canvas);
					}
				} else {
					if (key != null) {
						key.setBounds(rects[column].left, rects[column].top,
								rects[column].right, rects[column].bottom);
						key.draw(canvas);
					}
				}

				// Moves the origin to the key's top-left corner so the label and icon use
				// key-relative coordinates; the translate at the end of the loop undoes it.
				canvas.translate(rects[column].left, rects[column].top);
				if ((row == ROW_BOTTOM && column == MORE_COLUMN) || (row == ROW_BOTTOM && column == DELETE_COLUMN)) {
					Drawable icon;
					// The more key shows the back icon while the shifted layout is showing, and
					// the more icon otherwise.
					if (row == ROW_BOTTOM && column == MORE_COLUMN) {
						if (shifted) {
							icon = KeyboardTheme.backIconDrawable;
						} else {
							icon = KeyboardTheme.moreIcon;
						}
					} else {
						icon = KeyboardTheme.deleteIcon;
					}
					UiUtils.applyColorFilterToDrawable(icon);
					drawIcon(canvas, icon, rects[column]);
				} else {
					if (pressed) {
						paint.setColor(KeyboardTheme.keyTextPressedColor);
					} else {
						paint.setColor(KeyboardTheme.keyTextColor);
					}
					paint.setTextSize(LatinIME.getKeyTextSize(false,
							false));
					// Paint.Align.CENTER centers the label at half the key width. For the
					// baseline, (keyHeight - textSize) / 2 centers a box of the text size and
					// subtracting the negative ascent() moves down by the ascent; e.g. a 90 px
					// key, 40 px text and ascent -37 give 25 + 37 = 62.
					textX = (rects[column].right - rects[column].left) >> 1;
					textY = (rects[column].bottom - rects[column].top - paint
							.getTextSize()) / 2 - paint.ascent();
					paint.setAntiAlias(true);
					canvas.drawText(currentLayout[row][column], textX, textY,
							paint);
				}

				canvas.translate(-rects[column].left, -rects[column].top);
			}
		}
	}

	/**
	 * Draws the icon of the more or delete key centered in the key, scaled down to keep a margin
	 * when it does not fit. Coordinates are relative to the key's top left corner.
	 */
	private void drawIcon(Canvas canvas, Drawable icon, Rect keyRect) {
		// Returns without drawing when the theme supplies no icon.
		if (canvas == null || icon == null) {
			return;
		}

		int iconIntrinsicWidth = icon.getIntrinsicWidth();
		int iconIntrinsicHeight = icon.getIntrinsicHeight();
		// Margin kept on each side when the icon must shrink; an icon keeps its intrinsic size
		// only when more than two margins of space remain along its longer side.
		final int magicMargin = UiUtils.dpToPixels(5); // CSOFF: MagicNumber

		// 用一个矩形代表icon要绘制到的位置
		Rect iconBounds = null;

		if (icon != null) {
			// 用一个矩形代表icon要绘制到的区域
			Rect iconViewBounds = new Rect(keyRect.left, keyRect.top,
					keyRect.right, keyRect.bottom);
			int iconViewWidth = iconViewBounds.right - iconViewBounds.left;
			int iconViewHeight = iconViewBounds.bottom - iconViewBounds.top;
			// Icons at least as wide as tall are fitted by width, taller ones by height. The
			// bounds use only the key's size, so they are relative to the key, matching the canvas
			// translated in drawKeys.
			if (iconIntrinsicWidth >= iconIntrinsicHeight) {
				if (iconViewWidth - iconIntrinsicWidth > magicMargin * 2) {
					final int widthOffset = (iconViewWidth - iconIntrinsicWidth) >> 1;
					final int heightOffset = (iconViewHeight - iconIntrinsicHeight) >> 1;
					final int widthOffsetRight = (iconIntrinsicWidth + iconViewWidth) >> 1;
					final int heightOffsetBottom = (iconViewHeight + iconIntrinsicHeight) >> 1;
					iconBounds = new Rect(widthOffset, heightOffset,
							widthOffsetRight, heightOffsetBottom);
				} else {
					// Icon too wide: its width becomes the key width minus two margins and its
					// height follows the aspect ratio with integer division, then it is centered
					// vertically; e.g. a 108 px key, 10 px margin and a 120x80 icon give 88 * 80 /
					// 120 = 58 px high, from x 10 to 98.
					final int heightOffsetBottom = Math.round((iconViewWidth - 2
							* magicMargin)
							* iconIntrinsicHeight / iconIntrinsicWidth);
					final int heightOffset = (iconViewHeight - heightOffsetBottom) >> 1;
					iconBounds = new Rect(magicMargin, heightOffset,
							iconViewWidth - magicMargin, heightOffset
									+ heightOffsetBottom);
				}
			} else {
				if (iconViewHeight - iconIntrinsicHeight > magicMargin * 2) {
					final int widthOffset = (iconViewWidth - iconIntrinsicWidth) >> 1;
					final int heightOffset = (iconViewHeight - iconIntrinsicHeight) >> 1;
					final int widthOffsetRight = (iconIntrinsicWidth + iconViewWidth) >> 1;
					final int heightOffsetBottom = (iconViewHeight + iconIntrinsicHeight) >> 1;
					iconBounds = new Rect(widthOffset, heightOffset,
							widthOffsetRight, heightOffsetBottom);
				} else {
					// Icon too tall: its height becomes the key height minus two margins, its
					// width follows the aspect ratio, and it is centered horizontally.
					final int widthOffset = (iconViewWidth - Math
							.round((iconViewHeight - 2 * magicMargin)
									* iconIntrinsicWidth / iconIntrinsicHeight)) >> 1;
					final int widthOffsetRight = (Math
							.round((iconViewHeight - 2 * magicMargin)
									* iconIntrinsicWidth / iconIntrinsicHeight) + iconViewWidth) >> 1;
					iconBounds = new Rect(widthOffset, magicMargin,
							widthOffsetRight, iconViewHeight - magicMargin);
				}
			}
			icon.setBounds(iconBounds);
			icon.draw(canvas);
		}
	}

	/**
	 * Builds the key rectangles from the view size plus offsets. For width 1080, keyWidth is 108;
	 * row 2's first key ends at (1080 - 9 * 108) / 2 = 54, its nine inner keys run to 1026 and the
	 * last key takes 1026 to 1080; row 3's first key ends at 162, keys 1 to 7 run to 918 and
	 * delete takes 918 to 1080.
	 */
	private void computeKeyRects() {
		int width = getWidth() + offsetX;
		int height = getHeight() + offsetY;

		int keyWidth = width / COLUMN_COUNT;

		keyHeight = (int) Math.round(DEFAULT_KEY_HEIGHT
				* scalePercent);

		// Cleared first so a rebuild after reset() does not append a second set of rows.
		keyRects.clear();
		for (int row = 0; row < ROW_COUNT; row++) {
			Rect rect;
			switch (row) {
			case ROW_DIGITS:
			case ROW_SYMBOLS_A: {
				Rect[] rowRect = new Rect[((String[]) currentLayout[row]).length];
				for (int col = 0; col < ((String[]) currentLayout[row]).length; col++) {
					rect = new Rect();
					rect.left = keyWidth * col;
					rect.top = keyHeight * row;
					rect.right = rect.left + keyWidth;
					rect.bottom = rect.top + keyHeight;
					rowRect[col] = rect;
				}
				keyRects.add(rowRect);
				break;
			}
			case ROW_SYMBOLS_B: {
				Rect[] rowRect = new Rect[((String[]) currentLayout[row]).length];
				// Row 2 has eleven labels: the nine inner keys are one unit wide and the first key
				// gets half of what is left, while the last key extends to the full width.
				rect = new Rect();
				rect.left = 0;
				rect.top = keyHeight * row;
				rect.right = (width - (((String[]) currentLayout[row]).length - 2)
						* keyWidth) / 2;
				rect.bottom = rect.top + keyHeight;
				rowRect[0] = rect;

				for (int col = 1; col < ((String[]) currentLayout[row]).length; col++) {
					Rect lastRect = rect;
					rect = new Rect();
					rect.left = lastRect.right;
					rect.top = keyHeight * row;
					if (col == ((String[]) currentLayout[row]).length - 1) {
						rect.right = width;
					} else {
						rect.right = rect.left + keyWidth;
					}
					rect.bottom = rect.top + keyHeight;
					rowRect[col] = rect;
				}
				keyRects.add(rowRect);
				break;
			}
			case ROW_BOTTOM: {
				Rect[] rowRect = new Rect[((String[]) currentLayout[row]).length];
				rect = new Rect();
				rect.left = 0;
				rect.top = keyHeight * row;
				// Row 2 was built in the previous iteration, so the more key's right edge lines up
				// with row 2's first symbol key.
				rect.right = keyRects.get(SECOND_ROW_COLUMN)[1].right;
				// The bottom row reaches the full height plus offsetY, absorbing whatever height
				// the three upper rows leave.
				rect.bottom = height;
				rowRect[0] = rect;

				for (int col = 1; col < ((String[]) currentLayout[row]).length; col++) {
					Rect lastRect = rect;
					rect = new Rect();
					rect.left = lastRect.right;
					rect.top = keyHeight * row;
					if (col == ((String[]) currentLayout[row]).length - 1) {
						rect.right = width;
					} else {
						rect.right = rect.left + keyWidth;
					}
					rect.bottom = height;
					rowRect[col] = rect;
				}
				keyRects.add(rowRect);
				break;
			}

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event updates the touch point and asks for a redraw; the pressed key read below
		// comes from the previous draw.
		super.onTouchEvent(event);
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		touchX = x;
		touchY = y;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// The shift toggle uses the key recorded during the last draw while the finger was
			// down; the rectangles stay valid because both layouts have the same row lengths.
			if(pressedRow == ROW_BOTTOM && pressedColumn == MORE_COLUMN){
				 shifted = !shifted;
				 updateLayout();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			invalidate();
			break;
		}
		// Called for every action, including ACTION_UP, so the listener sees the label under the
		// finger at release; the result of onKey is ignored and the view always consumes the
		// event.
		if (keyListener != null) {
			keyListener.onKey(getPresssuggestion(), event);
		}
		return true;
	}

	/**
	 * Returns null for the more key and when no key is recorded (-1), otherwise the label, which
	 * may be DELETE_LABEL.
	 */
	private String getPresssuggestion() {
		if ((pressedRow == ROW_BOTTOM && pressedColumn == MORE_COLUMN) || pressedRow < 0
				|| pressedRow >= currentLayout.length || pressedColumn < 0
				|| pressedColumn >= currentLayout[pressedRow].length) {
			return null;
		}
		
		return currentLayout[pressedRow][pressedColumn];
	}
	
	/**
	 * Takes effect only at the next computeKeyRects, which runs on the first draw or after
	 * reset().
	 */
	public void setScalePercent(double scalePercent){
		this.scalePercent = scalePercent;
	}
	
	public void setOffset(int x, int y){
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * Returns to the unshifted layout with nothing pressed and forces the rectangles to be rebuilt
	 * on the next draw; it does not request a redraw itself.
	 */
	public void reset() {
		layoutReady = false;
		locked = false;
		pressedRow = -1;
		pressedColumn = -1;
		touching = false;
		shifted = false;
		updateLayout();		
	}
	private void updateLayout() {
		if(shifted){
			currentLayout = SHIFT_LAYOUT;
		}else{
			currentLayout = NORMAL_LAYOUT;
		}		
	}

	/**
	 * Reflects the key hit by the most recent draw, so it is true only if the delete key was under
	 * the finger at that draw.
	 */
	public boolean isDeletePressed() {
		return pressedRow == ROW_BOTTOM && pressedColumn == DELETE_COLUMN;
	}

	public void setLock(boolean l) {
		locked = l;
	}

	public boolean getLock() {
		return locked;
	}
}
