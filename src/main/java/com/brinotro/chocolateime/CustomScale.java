/*
 * Draws the keyboard-adjustment overlay. It shows a background panel bounded by the current left,
 * right and top edges, dashed guide lines along those edges with arrow handles, two corner
 * diagonal arrows, and finish and reset buttons. setup must run first: it stores the geometry,
 * clamps the starting edges through applyHeight, applyLeft and applyRight, and arms a one-time
 * bottom correction that the first onDraw applies. After that, the set methods re-clamp new
 * values, store lock flags and call invalidate, so every change reaches the screen through onDraw.
 * Each draw pass publishes the arrows' touch regions to static setters on LatinIME and stores the
 * button rectangles that isInFinishButton and isInResetButton test against.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class CustomScale extends View {

	private Context context;
	/**
	 * leftEdge is an inset from the view's left side and rightEdge an inset back from rightBound,
	 * so the panel spans x from leftEdge to rightBound - rightEdge; heightOffset is added to the
	 * top line's y, so a larger offset moves the top edge down.
	 */
	private int leftEdge, rightEdge, heightOffset;
	/**
	 * Hold the HEIGHT_* and LEFT_* codes picked by the apply methods; the draw methods choose
	 * arrows, colours and labels from them.
	 */
	private int leftState, rightState, heightState;
	private int screenWidth;
	/**
	 * keyboardTop is fixed in setup as the passed top plus the main keyboard height; the top line
	 * is always drawn at keyboardBottom - keyboardTop - 1 + heightOffset, e.g. 1000 - 400 - 1 + 0
	 * = 599.
	 */
	private int keyboardBottom, rightBound, keyboardTop;
	/**
	 * Set by setup and cleared by the first onDraw, so the bottom correction there runs once per
	 * setup.
	 */
	private boolean needsLayout = false;
	/**
	 * A lock flag only changes colours and arrows while its dimension is also at its limit;
	 * otherwise it is ignored when drawing.
	 */
	private boolean heightLocked = false, leftLocked = false, rightLocked = false;

	private boolean leftDiagonalLimited = false;
	private boolean rightDiagonalLimited = false;

	// 用于标识高度调节状态
	private final int HEIGHT_MAX = 1; // 高度偏移达到上限
	private final int HEIGHT_MIN = 2; // 高度偏移达到下限
	private final int HEIGHT_MIDDLE = 3; // 高度在默认范围之外、上下限之间
	private final int HEIGHT_DEFAULT = 0; // 高度在默认范围内

	/**
	 * Indexed by state when drawing: HEIGHT_DEFAULT uses entry 1, HEIGHT_MAX entry 2 and
	 * HEIGHT_MIN entry 0.
	 */
	private final int[] labelIds = { R.string.highest_keyboard_height, R.string.default_keyboard_height,
			R.string.lowest_keyboard_height };

	// 用于标识调节宽度进度
	private final int LEFT_MAX = 1;
	private final int LEFT_MIDDLE = 2;
	private final int LEFT_MIN = 0;

	private final int[] limitIds = { R.string.default_keyboard_height, R.string.narrowest_keyboard_width };

	public CustomScale(Context context) {
		super(context);
	}

	public CustomScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化键盘调节，记录参数
	 */
	public void setup(Context context, int keyboardTop, int mainKeyboardHeight, int keyboardBottom, int leftEdge,
			int rightEdge, LatinIME latinIME, int edge) {
		// onDraw reads context and app, and only this method assigns them, so setup must run
		// before the view is first drawn.
		this.context = context;
		this.ime = latinIME;
		// The stored top includes the main keyboard height, while applyHeight below gets the raw
		// parameter as the offset candidate.
		this.keyboardTop = keyboardTop + mainKeyboardHeight;
		this.keyboardBottom = keyboardBottom;
		app = ((ChocolateIME) context.getApplicationContext());
		needsLayout = true;

		applyHeight(keyboardTop);

		// rightBound is the x from which rightEdge is measured inward for lines, handles, buttons
		// and the background.
		this.rightBound = edge;

		new DisplayMetrics();
		this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;

		// Both edges are clamped against shrink limits read from LatinIME at this moment, so those
		// values must already be set.
		applyLeft(leftEdge);
		applyRight(rightEdge);
	} // void setup

	/**
	 * Clamps the requested offset between LatinIME's min and max offsets and classifies it; e.g.
	 * with min -100, max 150 and default range 20, 200 gives 150 and HEIGHT_MAX, -130 gives -100
	 * and HEIGHT_MIN, 15 gives HEIGHT_DEFAULT, and 60 gives HEIGHT_MIDDLE.
	 */
	private void applyHeight(int keyboardTop) {
		int highest = LatinIME.getMinHeightOffset();
		int highestSlopeEnd = LatinIME.getMaxHeightOffset();
		int default_y = LatinIME.getDefaultHeightRange();
		// The two clamp checks come before the default band, so a limit inside the band still
		// clamps first.
		if (keyboardTop >= highestSlopeEnd) {
			heightOffset = highestSlopeEnd;
			// A limit that equals zero counts as the default height, so no limit colour or label
			// is shown for it.
			if (heightOffset == 0) {
				heightState = HEIGHT_DEFAULT;
			} else {
				heightState = HEIGHT_MAX;
			}
		} else if (keyboardTop <= highest) {
			heightOffset = highest;
			if (heightOffset == 0) {
				heightState = HEIGHT_DEFAULT;
			} else {
				heightState = HEIGHT_MIN;
			}
		} else if (keyboardTop <= default_y && keyboardTop >= -default_y) {
			heightState = HEIGHT_DEFAULT;
			heightOffset = keyboardTop;
		} else {
			heightState = HEIGHT_MIDDLE;
			heightOffset = keyboardTop;
		}
	}

	/**
	 * Clamps the left inset to the range 0 through the width limit minus the current right shrink.
	 * For example, with limit 300 and right shrink 100, 250 becomes 200 (LEFT_MAX), -5 becomes 0
	 * (LEFT_MIN) and 120 stays 120 (LEFT_MIDDLE).
	 */
	private void applyLeft(int leftEdge) {
		int full = LatinIME.getWidthShrinkLimit() - LatinIME.getRightShrink(); // 宽度上限
		if (leftEdge >= full) { // 达到上限
			this.leftEdge = full;
			leftState = LEFT_MAX;
		} else if (leftEdge < full && leftEdge >= 0) {
			this.leftEdge = leftEdge;
			if (this.leftEdge == 0) {
				leftState = LEFT_MIN;
			} else {
				leftState = LEFT_MIDDLE;
			}
		} else if (leftEdge < 0) { // 进度到 0
			leftState = LEFT_MIN;
			this.leftEdge = 0;
		} else {
			leftState = LEFT_MIDDLE;
			this.leftEdge = leftEdge;
		}
	}

	/**
	 * Mirrors applyLeft for the right inset, using the right-side limit minus the left shrink and
	 * reusing the LEFT_* codes.
	 */
	private void applyRight(int rightEdge) {
		int full = LatinIME.getWidthShrinkLimitForRight() - LatinIME.getLeftShrink();
		if (rightEdge >= full) {
			this.rightEdge = full;
			rightState = LEFT_MAX;
		} else if (rightEdge < full && rightEdge >= 0) {
			this.rightEdge = rightEdge;
			if (this.rightEdge == 0) {
				rightState = LEFT_MIN;
			} else {
				rightState = LEFT_MIDDLE;
			}
		} else if (rightEdge < 0) {
			rightState = LEFT_MIN;
			this.rightEdge = 0;
		} else {
			rightState = LEFT_MIDDLE;
			this.rightEdge = rightEdge;
		}
	}

	/**
	 * 更新高度偏移及是否受限，并重绘
	 */
	public void setHeight(int keyboardTop, boolean heightLocked) {
		// Only heightOffset and heightState change here; the stored keyboardTop and keyboardBottom
		// stay as setup left them.
		applyHeight(keyboardTop);
		this.heightLocked = heightLocked;
		invalidate();
	}

	public void setLeft(int leftEdge, boolean leftLocked) {
		applyLeft(leftEdge);
		this.leftLocked = leftLocked;
		invalidate();
	}

	public void setRight(int rightEdge, boolean rightLocked) {
		applyRight(rightEdge);
		this.rightLocked = rightLocked;
		invalidate();
	}

	/**
	 * Moves both insets without touching any lock flag, so locks from earlier calls still affect
	 * drawing.
	 */
	public void setHorizontal(int leftEdge, int rightEdge) {
		applyLeft(leftEdge);
		applyRight(rightEdge);

		invalidate();
	}

	/**
	 * The diagonal flag matters only when drawDiagonals also finds both height and width at their
	 * limits.
	 */
	public void setLeftAndHeight(int leftEdge, int keyboardTop, boolean leftDiagonalLimited) {
		applyLeft(leftEdge);
		applyHeight(keyboardTop);

		this.leftDiagonalLimited = leftDiagonalLimited;

		invalidate();
	}

	public void setRightAndHeight(int rightEdge, int keyboardTop, boolean rightDiagonalLimited) {
		applyRight(rightEdge);
		applyHeight(keyboardTop);

		this.rightDiagonalLimited = rightDiagonalLimited;

		invalidate();

	}

	private ChocolateIME app;
	private LatinIME ime;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The first draw shrinks keyboardBottom by the gap below the visible window frame; e.g.
		// with screen height 2000 and frame bottom 1880, keyboardBottom drops by 120.
		if (needsLayout) {
			// 获取当前可见区域，调整键盘底部位置
			Rect frame = new Rect();
			getWindowVisibleDisplayFrame(frame);
			// The correction is skipped when the panel height already equals the frame height, or
			// when the frame reaches below the screen height.
			if (this.keyboardTop - this.heightOffset != frame.bottom - frame.top
					&& ChocolateIME.screenHeight - frame.bottom >= 0) {
				this.keyboardBottom = this.keyboardBottom - (ChocolateIME.screenHeight - frame.bottom);
			}
			needsLayout = false;
		}

		// Later parts paint over earlier ones, so the background goes first and the buttons last.
		drawBackground(canvas);

		drawHeightScale(canvas);
		drawWidthHandles(canvas);

		drawDiagonals(canvas);

		drawFinishButton(canvas);
		drawResetButton(canvas);
	}

	/**
	 * The drawable is loaded and tinted again on every draw, and fills from the top line down to
	 * keyboardBottom between the two edge lines.
	 */
	private void drawBackground(Canvas canvas) {
		Drawable background = this.getContext().getResources()
				.getDrawable(com.brinotro.octopusime.R.drawable.adjust_keyboard_bg);
		UiUtils.applyColorFilterToDrawable(background);

		background.setBounds(leftEdge, keyboardBottom - keyboardTop - 1 + heightOffset, rightBound - rightEdge,
				keyboardBottom);
		background.draw(canvas);

	}

	private void drawHeightScale(Canvas canvas) {
		Resources resources = this.getContext().getResources();

		// True only for HEIGHT_MAX and HEIGHT_MIN.
		boolean atHeightLimit = (heightState != HEIGHT_MIDDLE && heightState != HEIGHT_DEFAULT);

		Paint scaleLinePaint = new Paint();
		UiUtils.applyColorFilter(scaleLinePaint);
		scaleLinePaint.setStyle(Paint.Style.STROKE);
		// The limit colour appears only when the height is at a limit and locked as well.
		if (atHeightLimit) {
			if (this.heightLocked) {
				scaleLinePaint.setColor(resources.getColor(R.color.scale_height_limit));
			} else {
				scaleLinePaint.setColor(resources.getColor(R.color.scale_width_adjust));
			}
		} else {
			scaleLinePaint.setColor(resources.getColor(R.color.scale_width_adjust));
		}

		Path scaleLinePath = new Path();
		scaleLinePath.moveTo(leftEdge, keyboardBottom - keyboardTop - 1 + heightOffset);
		scaleLinePath.lineTo(rightBound - rightEdge, keyboardBottom - keyboardTop - 1 + heightOffset);
		// 设置虚线样式并绘制
		int height = UiUtils.dpToPixelsWithContext(this.context, 8);
		// 8 dp dashes with 8 dp gaps; the same pattern is used for the vertical edge lines.
		DashPathEffect pathEffect = new DashPathEffect(new float[] { height, height }, 1);
		scaleLinePaint.setPathEffect(pathEffect);

		scaleLinePaint.setAntiAlias(true);
		scaleLinePaint.setStrokeWidth(UiUtils.dpToPixelsWithContext(this.context, 1));
		canvas.drawPath(scaleLinePath, scaleLinePaint);

		Drawable arrowUp, arrowDown;
		//设置匹配主题色的箭头
		if (atHeightLimit) {
			// A locked limit shows a single arrow: the min_up arrow at HEIGHT_MAX, otherwise the
			// min_down arrow; every other case shows both arrows.
			if (heightLocked) {
				if (heightState == HEIGHT_MAX) {
					arrowUp = resources.getDrawable(R.drawable.adjust_keyboard_min_up);
					arrowDown = null;
				} else {
					arrowUp = null;
					arrowDown = resources.getDrawable(R.drawable.adjust_keyboard_min_down);
				}
			} else {
				arrowUp = resources.getDrawable(R.drawable.adjust_keyboard_up);
				arrowDown = resources.getDrawable(R.drawable.adjust_keyboard_down);
			}
		} else {
			arrowUp = resources.getDrawable(R.drawable.adjust_keyboard_up);
			arrowDown = resources.getDrawable(R.drawable.adjust_keyboard_down);
		}

		UiUtils.applyColorFilterToDrawable(arrowUp);
		UiUtils.applyColorFilterToDrawable(arrowDown);

		// At least one arrow is non-null in every branch above, so the size comes from whichever
		// one exists.
		int width;
		int oneHeight;
		if (arrowUp != null) {
			width = arrowUp.getIntrinsicWidth();
			oneHeight = arrowUp.getIntrinsicHeight();
		} else {
			width = arrowDown.getIntrinsicWidth();
			oneHeight = arrowDown.getIntrinsicHeight();
		}
		// 设置箭头位置的 Rect
		int arrowLeft = (rightBound - leftEdge - rightEdge - width) / 2 + leftEdge;
		// Centres the arrow between the edge lines; e.g. rightBound 1080, leftEdge 100, rightEdge
		// 80 and width 60 give 520 to 580.
		int arrowRight = (rightBound - leftEdge - rightEdge + width) / 2 + leftEdge;
		// The up arrow sits directly above the top line and the down arrow directly below it, each
		// one arrow height tall.
		int arrowUpTop = keyboardBottom - keyboardTop - 1 + heightOffset - oneHeight;
		int arrowUpBottom = keyboardBottom - keyboardTop - 1 + heightOffset;
		int arrowDownTop = keyboardBottom - keyboardTop - 1 + heightOffset;
		int arrowDownBottom = keyboardBottom - keyboardTop - 1 + heightOffset + oneHeight;

		if (arrowUp != null) {
			arrowUp.setBounds(arrowLeft, arrowUpTop, arrowRight, arrowUpBottom);
			arrowUp.draw(canvas);
		}
		if (arrowDown != null) {
			arrowDown.setBounds(arrowLeft, arrowDownTop, arrowRight, arrowDownBottom);
			arrowDown.draw(canvas);
		}

		// 记录高度调节的触摸区域
		LatinIME.setHeightArrowXRange(leftEdge + oneHeight, rightBound - rightEdge - oneHeight);
		// The height touch area runs vertically from the top of the up arrow to the bottom of the
		// down arrow, and horizontally from one arrow height inside each edge line.
		LatinIME.setHeightArrowYRange(arrowUpTop, arrowDownBottom);

		Paint heightLabelPaint = new Paint();
		UiUtils.applyColorFilter(heightLabelPaint);
		heightLabelPaint.setTypeface(this.app.getTypeface(true));
		heightLabelPaint.setAntiAlias(true);
		heightLabelPaint.setAlpha(0);
		heightLabelPaint.setTextSize(UiUtils.dpToPixelsWithContext(this.getContext(), 17));
		heightLabelPaint.setTextAlign(Paint.Align.LEFT);

		// The label centre is halfway between one arrow height inside the left line and the
		// arrow's left side; half the measured text width is subtracted below to centre the text
		// there.
		float x = leftEdge + oneHeight + (arrowLeft - leftEdge - oneHeight) / 2;
		// The baseline is 8 dp above the top line, so the text sits on top of the panel.
		float y = (keyboardBottom - keyboardTop - 1 + heightOffset - UiUtils.dpToPixelsWithContext(this.context, 8));
		if (heightState == HEIGHT_DEFAULT) {
			heightLabelPaint.setColor(resources.getColor(R.color.scale_width_adjust));
			String strLabel = resources.getString(labelIds[1]);
			x -= heightLabelPaint.measureText(strLabel) / 2.0f;
			canvas.drawText(strLabel, x, y, heightLabelPaint);
		} else {
			// HEIGHT_MIDDLE matches neither inner branch, so no label is drawn for it.
			heightLabelPaint.setColor(resources.getColor(R.color.scale_height_limit));
			if (heightState == HEIGHT_MAX) {
				String strLabel = resources.getString(labelIds[2]);
				x -= heightLabelPaint.measureText(strLabel) / 2.0f;
				canvas.drawText(strLabel, x, y, heightLabelPaint);
			} else if (heightState == HEIGHT_MIN) {
				String strLabel = resources.getString(labelIds[0]);
				x -= heightLabelPaint.measureText(strLabel) / 2.0f;
				canvas.drawText(strLabel, x, y, heightLabelPaint);
			}
		}

		heightLabelPaint.setTypeface(this.app.getTypeface(true));
	}

	/**
	 * Builds the width arrows by rotating the height arrow bitmaps, draws both edge lines, then
	 * draws both handles over them.
	 */
	private void drawWidthHandles(Canvas canvas) {
		Bitmap leftUpOriginal = ((BitmapDrawable) this.context.getResources().getDrawable(
				R.drawable.adjust_keyboard_up)).getBitmap();
		Matrix leftUpOffset = new Matrix();
		// A -90 degree rotation swaps the bitmap's width and height, so the handle sizes below
		// come from the rotated bitmaps.
		leftUpOffset.postRotate(-90f);
		Bitmap leftUp = Bitmap.createBitmap(leftUpOriginal, 0, 0, leftUpOriginal.getWidth(),
				leftUpOriginal.getHeight(), leftUpOffset, true);

		Bitmap leftDownOriginal = ((BitmapDrawable) this.context.getResources().getDrawable(
				R.drawable.adjust_keyboard_down)).getBitmap();
		Matrix leftDownOffset = new Matrix();
		leftDownOffset.postRotate(-90f);
		Bitmap leftDown = Bitmap.createBitmap(leftDownOriginal, 0, 0, leftDownOriginal.getWidth(),
				leftDownOriginal.getHeight(), leftDownOffset, true);

		Bitmap leftLimitMinOriginal = ((BitmapDrawable) this.context.getResources().getDrawable(
				com.brinotro.octopusime.R.drawable.adjust_keyboard_min_up)).getBitmap();
		Matrix leftLimitMinOffset = new Matrix();
		leftLimitMinOffset.postRotate(-90f);
		Bitmap leftLimitMinUp = Bitmap.createBitmap(leftLimitMinOriginal, 0, 0, leftLimitMinOriginal.getWidth(),
				leftLimitMinOriginal.getHeight(), leftLimitMinOffset, true);

		Bitmap leftLimitMinDownOriginal = ((BitmapDrawable) this.context.getResources().getDrawable(
				R.drawable.adjust_keyboard_min_down)).getBitmap();
		Matrix leftLimitMinDownOffset = new Matrix();
		leftLimitMinDownOffset.postRotate(-90f);
		Bitmap leftLimitMinDown = Bitmap.createBitmap(leftLimitMinDownOriginal, 0, 0, leftLimitMinDownOriginal
				.getWidth(), leftLimitMinDownOriginal.getHeight(), leftLimitMinDownOffset, true);

		Drawable leftUpDrawable, leftDownDrawable;

		Resources resources = this.getContext().getResources();
		// Width counts as maxed when both insets together reach the shrink limit; the same test
		// drives the line colours.
		boolean isMax = ((rightEdge + leftEdge) >= LatinIME.getWidthShrinkLimit());
		if (isMax) {
			// Locked at the limit, the left side keeps only the rotated min_up arrow and drops its
			// second arrow.
			if (this.leftLocked) {
				leftUpDrawable = new BitmapDrawable(leftLimitMinUp);
				leftDownDrawable = null;
			} else {
				leftUpDrawable = new BitmapDrawable(leftUp);
				leftDownDrawable = new BitmapDrawable(leftDown);
			}
		} else {
			leftUpDrawable = new BitmapDrawable(leftUp);
			leftDownDrawable = new BitmapDrawable(leftDown);
		}
		
		//设置匹配主题色的箭头
		UiUtils.applyColorFilterToDrawable(leftUpDrawable);
		UiUtils.applyColorFilterToDrawable(leftDownDrawable);

		// Both sides use the rotated up bitmap's size, so all handle bitmaps are assumed to be the
		// same size.
		int leftHandleWidth = leftUp.getWidth();
		int leftHandleHeight = leftUp.getHeight();

		drawLeftLine(canvas, isMax, resources);

		Drawable rightUpDrawable, rightDownDrawable;
		// This is the inverse of isMax; the right side reuses the left bitmaps because they point
		// the same directions.
		if ((leftEdge + rightEdge) < LatinIME.getWidthShrinkLimit()) {
			rightUpDrawable = new BitmapDrawable(leftUp);
			rightDownDrawable = new BitmapDrawable(leftDown);
		} else {
			// Locked at the limit, the right side keeps only the rotated min_down arrow.
			if (this.rightLocked) {
				rightUpDrawable = null;
				rightDownDrawable = new BitmapDrawable(leftLimitMinDown);
			} else {
				rightUpDrawable = new BitmapDrawable(leftUp);
				rightDownDrawable = new BitmapDrawable(leftDown);
			}
		}
		
		//设置匹配主题色的箭头
		UiUtils.applyColorFilterToDrawable(rightUpDrawable);
		UiUtils.applyColorFilterToDrawable(rightDownDrawable);

		int rightHandleWidth = leftUp.getWidth();
		int rightHandleHeight = leftUp.getHeight();

		drawRightLine(canvas, isMax, resources);
		drawLeftHandle(canvas, leftUpDrawable, leftDownDrawable, leftHandleWidth, leftHandleHeight);
		drawRightHandle(canvas, rightUpDrawable, rightDownDrawable, rightHandleWidth, rightHandleHeight);
	}

	/**
	 * Places the two left arrows on either side of the left line, centred vertically in the panel,
	 * and publishes the handle's touch range.
	 */
	private int drawLeftHandle(Canvas canvas, Drawable leftUp, Drawable leftDown, int leftHandleWidth, int leftHandleHeight) {
		// 设置左侧箭头位置，以左边线为中心
		int leftArrowLeft = leftEdge - leftHandleWidth;
		int leftArrowRight = leftEdge + leftHandleWidth;
		// Midpoint between the top line and the bottom; e.g. keyboardBottom 1000, keyboardTop 400
		// and offset 0 give 1000 - 401/2 = 800.
		int leftArrowUpTop = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) - leftHandleHeight / 2;
		int leftArrowUpBottom = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) + leftHandleHeight / 2;
		int leftArrowDownTop = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) - leftHandleHeight / 2;
		int leftArrowDownBottom = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) + leftHandleHeight / 2;

		if (leftUp != null) {
			// The up arrow ends at the line and the down arrow starts there, so together they span
			// twice the handle width.
			leftUp.setBounds(leftArrowLeft, leftArrowUpTop, leftEdge, leftArrowUpBottom);
			leftUp.draw(canvas);
		}
		if (leftDown != null) {
			leftDown.setBounds(leftEdge, leftArrowDownTop, leftArrowRight, leftArrowDownBottom);
			leftDown.draw(canvas);
		}

		// 记录到 LatinIME
		LatinIME.setLeftHandleXRange(leftArrowLeft, leftArrowRight);
		// The touch area starts one handle width below the top line and reaches keyboardBottom.
		LatinIME.setLeftHandleYRange(keyboardBottom - keyboardTop - 1 + heightOffset + leftHandleWidth, keyboardBottom);
		return leftHandleWidth;
	}

	// rightHandleWidth 是旋转以后的宽度
	private int drawRightHandle(Canvas canvas, Drawable rightUpDrawable, Drawable rightDownDrawable,
			int rightHandleWidth, int rightHandleHeight) {
		// 设置右侧箭头位置，以右边线为中心
		int rightArrowLeft = rightBound - rightEdge - rightHandleWidth;
		// Same layout as the left handle, centred on the right line at rightBound - rightEdge.
		int rightArrowRight = rightBound - rightEdge + rightHandleWidth;
		int rightArrowUpTop = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) - rightHandleHeight / 2;
		int rightArrowUpBottom = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) + rightHandleHeight / 2;
		int rightArrowDownTop = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) - rightHandleHeight / 2;
		int rightArrowDownBottom = (keyboardBottom - (keyboardTop + 1 - heightOffset)/2) + rightHandleHeight / 2;

		if (rightUpDrawable != null) {
			rightUpDrawable.setBounds(rightArrowLeft, rightArrowUpTop, rightBound - rightEdge, rightArrowUpBottom);
			rightUpDrawable.draw(canvas);
		}
		if (rightDownDrawable != null) {
			rightDownDrawable.setBounds(rightBound - rightEdge, rightArrowDownTop, rightArrowRight, rightArrowDownBottom);
			rightDownDrawable.draw(canvas);
		}

		LatinIME.setRightHandleXRange(rightArrowLeft, rightArrowRight);
		LatinIME.setRightHandleYRange(keyboardBottom - keyboardTop - 1 + heightOffset + rightHandleWidth, keyboardBottom);

		return rightHandleWidth;
	}

	/**
	 * The line runs from the top line down to keyboardBottom; it uses the limit colour only when
	 * the width is maxed and the left side is locked.
	 */
	private void drawLeftLine(Canvas canvas, boolean isMax, Resources resources) {
		Paint leftPaint = new Paint();
		UiUtils.applyColorFilter(leftPaint);
		leftPaint.setStyle(Paint.Style.STROKE);
		if (isMax) {
			if (this.leftLocked) {
				leftPaint.setColor(resources.getColor(R.color.scale_height_limit));
			} else {
				leftPaint.setColor(resources.getColor(R.color.scale_width_adjust));
			}
		} else {
			leftPaint.setColor(resources.getColor(R.color.scale_width_adjust));
		}

		Path leftPath = new Path();
		// At LEFT_MIN the line moves one pixel inward, to the right; drawRightLine moves its line
		// one pixel left in the same case.
		if (leftState == LEFT_MIN) {
			leftPath.moveTo(leftEdge + 1, keyboardBottom - keyboardTop - 1 + heightOffset);
			leftPath.lineTo(leftEdge + 1, keyboardBottom);
		} else {
			leftPath.moveTo(leftEdge, keyboardBottom - keyboardTop - 1 + heightOffset);
			leftPath.lineTo(leftEdge, keyboardBottom);
		}
		int height = UiUtils.dpToPixelsWithContext(this.context, 8);
		DashPathEffect pathEffect = new DashPathEffect(new float[] { height, height }, 1);
		leftPaint.setPathEffect(pathEffect);

		leftPaint.setAntiAlias(true);
		leftPaint.setStrokeWidth(UiUtils.dpToPixelsWithContext(this.context, 1));
		canvas.drawPath(leftPath, leftPaint);
	}

	private void drawRightLine(Canvas canvas, boolean isMax, Resources resources) {
		Paint rightPaint = new Paint();
		UiUtils.applyColorFilter(rightPaint);
		rightPaint.setStyle(Paint.Style.STROKE);
		if (isMax) {
			if (this.rightLocked) {
				rightPaint.setColor(resources.getColor(R.color.scale_height_limit));
			} else {
				rightPaint.setColor(resources.getColor(R.color.scale_width_adjust));
			}
		} else {
			rightPaint.setColor(resources.getColor(R.color.scale_width_adjust));
		}
		Path rightPath = new Path();
		if (rightState == LEFT_MIN) {
			rightPath.moveTo(rightBound - rightEdge - 1, keyboardBottom - keyboardTop - 1 + heightOffset);
			rightPath.lineTo(rightBound - rightEdge - 1, keyboardBottom);
		} else {
			rightPath.moveTo(rightBound - rightEdge, keyboardBottom - keyboardTop - 1 + heightOffset);
			rightPath.lineTo(rightBound - rightEdge, keyboardBottom);
		}
		int height = UiUtils.dpToPixelsWithContext(this.context, 8);
		DashPathEffect pathEffect = new DashPathEffect(new float[] { height, height }, 1);
		rightPaint.setPathEffect(pathEffect);

		rightPaint.setAntiAlias(true);
		rightPaint.setStrokeWidth(UiUtils.dpToPixelsWithContext(this.context, 1));
		canvas.drawPath(rightPath, rightPaint);
	}

	/**
	 * Draws a corner arrow at each end of the top line and publishes their touch ranges; both
	 * corners share one vertical range.
	 */
	private void drawDiagonals(Canvas canvas) {
		boolean atHeightLimit = (heightState != HEIGHT_MIDDLE && heightState != HEIGHT_DEFAULT);
		boolean isWidthMax = (rightEdge + leftEdge >= LatinIME.getWidthShrinkLimit());
		boolean rightWidthMax = (rightEdge + leftEdge >= LatinIME.getWidthShrinkLimit());

		Resources resources = this.context.getResources();

		int diagonalSize = resources.getDrawable(R.drawable.adjust_keyboard_up).getIntrinsicHeight();

		// 绘制左上角的斜箭头
		Drawable leftDiagonalDrawable;
		// The limited drawable needs all three conditions at once: height at a limit, width maxed,
		// and the diagonal flag from setLeftAndHeight.
		if (atHeightLimit && isWidthMax && leftDiagonalLimited) {
			leftDiagonalDrawable = this.getResources().getDrawable(R.drawable.adjust_keyboard_left_diagonal_min);
		} else {
			leftDiagonalDrawable = this.getResources().getDrawable(R.drawable.adjust_keyboard_left_diagonal_default);
		}
		
		//设置匹配主题色的箭头
		UiUtils.applyColorFilterToDrawable(leftDiagonalDrawable);
		// The square box starts 2 dp left of the left line and 2 dp above the top line, with a
		// side equal to the up arrow's intrinsic height.
		int diagonalLeft = leftEdge - UiUtils.dpToPixelsWithContext(this.context,2);
		int diagonalTop = keyboardBottom - keyboardTop - 1 + heightOffset - UiUtils.dpToPixelsWithContext(this.context, 2);
		int diagonalRight = diagonalLeft+diagonalSize;
		int diagonalBottom = diagonalTop + diagonalSize;
		leftDiagonalDrawable.setBounds(diagonalLeft, diagonalTop,
				diagonalRight, diagonalBottom);
		leftDiagonalDrawable.draw(canvas);
		
		// 设置斜箭头触摸区域
		LatinIME.setLeftDiagonalXRange(diagonalLeft-diagonalSize,diagonalRight);
		// Set once here and used for both corners: one diagonal size above and below the top line.
		LatinIME.setDiagonalYRange(keyboardBottom - keyboardTop - 1 + heightOffset - diagonalSize,
				keyboardBottom - keyboardTop - 1 + heightOffset + diagonalSize);

		// 绘制右上角的斜箭头
		Drawable rightDiagonalDrawable;
		if (atHeightLimit && rightWidthMax && rightDiagonalLimited) {
			rightDiagonalDrawable = this.getResources().getDrawable(R.drawable.adjust_keyboard_right_diagonal_min);
		} else {
			rightDiagonalDrawable = this.getResources().getDrawable(R.drawable.adjust_keyboard_right_diagonal_default);
		}

		//设置匹配主题色的箭头
		UiUtils.applyColorFilterToDrawable(rightDiagonalDrawable);
		// The right box ends 2 dp beyond the right line and 2 dp above the top line; its touch
		// range reaches one size further right.
		diagonalLeft = rightBound - rightEdge - diagonalSize + UiUtils.dpToPixelsWithContext(this.context,2);
		diagonalTop = keyboardBottom - keyboardTop - 1 + heightOffset - UiUtils.dpToPixelsWithContext(this.context, 2);
		diagonalRight = rightBound - rightEdge + UiUtils.dpToPixelsWithContext(this.context, 2);
		diagonalBottom = diagonalTop + diagonalSize;
		rightDiagonalDrawable.setBounds(diagonalLeft, diagonalTop,
				diagonalRight, diagonalBottom);
		rightDiagonalDrawable.draw(canvas);
		
		// 设置斜箭头触摸区域
		LatinIME.setRightDiagonalXRange(diagonalLeft,diagonalRight+diagonalSize);
	}

	private static final int BUTTON_HEIGHT_DP = 42;
	private static final int BUTTON_TEXT_SIZE_DP = 20;
	/**
	 * Refreshed by each drawFinishButton and read by isInFinishButton; all zero until the first
	 * draw.
	 */
	int finishRight, finishLeft, finishTop, finishBottom;

	/**
	 * The finish button is 100 dp wide and BUTTON_HEIGHT_DP tall, centred both ways inside the
	 * panel, with its label centred on it.
	 */
	private void drawFinishButton(Canvas canvas) {
		Resources resources = this.getContext().getResources();

		NinePatchDrawable buttonDrawable = (NinePatchDrawable) resources
				.getDrawable(R.drawable.btn_adjust_width_finish_reset);
		UiUtils.applyColorFilterToDrawable(buttonDrawable);

		int buttonWidth = UiUtils.dpToPixelsWithContext(this.context, 100);
		int buttonHeight = UiUtils.dpToPixelsWithContext(this.context, BUTTON_HEIGHT_DP);
		// Horizontal centre of the panel minus half the button width.
		finishLeft = (rightBound - rightEdge - leftEdge) / 2 + leftEdge - buttonWidth / 2;
		finishTop = keyboardBottom - keyboardTop - 1 + heightOffset + (keyboardTop + 1 - heightOffset - buttonHeight) / 2;
		finishRight = (rightBound - rightEdge - leftEdge) / 2 + leftEdge + buttonWidth / 2;
		finishBottom = finishTop + buttonHeight;
		buttonDrawable.setBounds(finishLeft, finishTop, finishRight, finishBottom);
		buttonDrawable.draw(canvas);

		Paint textPaint = new Paint();
		int whiteColorScot = this.getContext().getResources().getColor(R.color.white);
		UiUtils.tintColor(whiteColorScot);
		UiUtils.applyColorFilter(textPaint);
		textPaint.setColor(whiteColorScot);
		textPaint.setTypeface(this.app.getTypeface(true));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(UiUtils.dpToPixelsWithContext(this.getContext(), BUTTON_TEXT_SIZE_DP));
		textPaint.setTextAlign(Paint.Align.LEFT);
		String text = this.getContext().getResources().getString(R.string.finish);
		// Centres the measured label width inside the button's horizontal span.
		int textLeft = (int) (((rightBound - rightEdge - leftEdge - buttonWidth) / 2 + leftEdge + (buttonWidth - textPaint.measureText(
				text, 0, text.length())) / 2));
		// The baseline sits 16 dp below the top of a 20 dp text box centred vertically in the
		// button.
		int textTop = (int) (keyboardBottom - keyboardTop - 1 + heightOffset + (keyboardTop + 1 - heightOffset - buttonHeight) /2 + (buttonHeight - UiUtils.dpToPixelsWithContext(this.context, BUTTON_TEXT_SIZE_DP)) / 2
				+ UiUtils.dpToPixelsWithContext(this.context, BUTTON_TEXT_SIZE_DP - 4));

		canvas.drawText(text, (int) textLeft, (int) textTop, textPaint);
	}

	/**
	 * Refreshed by each drawResetButton and read by isInResetButton.
	 */
	int buttonLeft, buttonTop, buttonRight, buttonBottom;
	private static final int HEIGHT_RESET_BUTTON_DP = 30;
	/**
	 * This value is added to the reset button's top as a vertical shift; the button's width comes
	 * from the literal 100 dp.
	 */
	private static final int WIDTH_RESET_BUTTON_DP = 60;
	private static final int RESET_BUTTON_TEXT_SIZE_DP = 14;

	/**
	 * Lays the reset button out as if centred in the panel like the finish button, then moves it
	 * down by 60 dp so it sits under the finish button.
	 */
	private void drawResetButton(Canvas canvas) {
		
		Resources resources = this.getContext().getResources();

		Drawable buttonDrawable = resources.getDrawable(R.drawable.btn_adjust_width_finish_reset);
		UiUtils.applyColorFilterToDrawable(buttonDrawable);

		int buttonWidth = UiUtils.dpToPixelsWithContext(this.context, 100);
		int buttonHeight = UiUtils.dpToPixelsWithContext(this.context, HEIGHT_RESET_BUTTON_DP);
		buttonLeft = (rightBound - rightEdge - leftEdge) / 2 + leftEdge - buttonWidth / 2;
		buttonTop = keyboardBottom - keyboardTop - 1 + heightOffset + (keyboardTop + 1 - heightOffset - buttonHeight) / 2
				+ UiUtils.dpToPixelsWithContext(this.context, WIDTH_RESET_BUTTON_DP);
		buttonRight = (rightBound - rightEdge - leftEdge) / 2 + leftEdge + buttonWidth / 2;
		buttonBottom = buttonTop + buttonHeight;
		buttonDrawable.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);
		buttonDrawable.draw(canvas);

		Paint textPaint = new Paint();
		int whiteColorRcot = this.getContext().getResources().getColor(R.color.white);
		UiUtils.tintColor(whiteColorRcot);
		UiUtils.applyColorFilter(textPaint);
		textPaint.setColor(whiteColorRcot);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(app.getTypeface(true));
		textPaint.setTextSize(UiUtils.dpToPixelsWithContext(this.getContext(), RESET_BUTTON_TEXT_SIZE_DP));
		textPaint.setTextAlign(Paint.Align.LEFT);
		String text = this.getContext().getResources().getString(R.string.adjust_reset_default);
		int textLeft = (int) (((rightBound - rightEdge - leftEdge - buttonWidth) / 2 + leftEdge + (buttonWidth - textPaint
				.measureText(text, 0, text.length()))
				/ 2));
		// The baseline sits 12 dp below the top of a 14 dp text box centred vertically in the
		// shifted button.
		int textTop = (int) (keyboardBottom - keyboardTop - 1 + heightOffset + UiUtils.dpToPixelsWithContext(this.context, WIDTH_RESET_BUTTON_DP)
				+ + (keyboardTop + 1 - heightOffset - buttonHeight) / 2
				+ (buttonHeight - UiUtils.dpToPixelsWithContext(this.context, RESET_BUTTON_TEXT_SIZE_DP)) / 2
				+ UiUtils.dpToPixelsWithContext(this.context, RESET_BUTTON_TEXT_SIZE_DP - 2));

		canvas.drawText(text, (int) textLeft, (int) textTop, textPaint);
	}

	/**
	 * Bounds are inclusive and come from the last draw, so a touch is tested against where the
	 * button was drawn last.
	 */
	public boolean isInFinishButton(float x, float y) {
		return (x >= finishLeft && x <= finishRight && y >= finishTop && y <= finishBottom);
	}

	/**
	 * Same inclusive test against the reset button rectangle stored by the last drawResetButton.
	 */
	public boolean isInResetButton(float x, float y) {
		return (x >= buttonLeft && x <= buttonRight && y >= buttonTop && y <= buttonBottom);
	}
}
