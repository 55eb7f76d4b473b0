package com.brinotro.chocolateime.imagecrop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over the image. drawRect holds it in image pixels; imageMatrix maps image
 * pixels to the view, and cropRect is drawRect mapped through it. A touch inside the rectangle
 * moves it, and a touch on an edge grows or shrinks it about its centre; it never leaves the
 * image.
 */
class HighlightView {

	enum ModifyMode { None, Move, Grow }

	/**
	 * hitTest results: GROW_NONE for a miss, MOVE inside, else the edge bits that were hit.
	 */
	static final int GROW_NONE = 1;
	static final int GROW_LEFT_EDGE = 2;
	static final int GROW_RIGHT_EDGE = 4;
	static final int GROW_TOP_EDGE = 8;
	static final int GROW_BOTTOM_EDGE = 16;
	static final int MOVE = 32;

	/**
	 * How near an edge, in view pixels, a touch must be to grab it.
	 */
	private static final float EDGE_SLOP = 20F;

	/**
	 * The rectangle is never smaller than this many view pixels across.
	 */
	private static final float MIN_SIZE = 25F;

	private static final int HANDLE_SIZE = 12;

	private final View context;

	Rect cropRect;
	RectF drawRect;
	Matrix imageMatrix;
	boolean fitToView;

	private RectF imageRect;
	private boolean maintainAspectRatio;
	private float initialAspectRatio;
	private ModifyMode mode = ModifyMode.None;

	private final Paint outsidePaint = new Paint();
	private final Paint outlinePaint = new Paint();
	private final Paint handlePaint = new Paint();

	HighlightView( View context ) {
		this.context = context;
		outsidePaint.setColor(0x99000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3F);
		outlinePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
	}

	/**
	 * m maps image pixels to the view; cropRect is the starting rectangle in image pixels, inside
	 * imageRect. With maintainAspectRatio, resizing keeps cropRect's proportions.
	 */
	void setup( Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio ) {
		imageMatrix = new Matrix(m);
		drawRect = new RectF(cropRect);
		this.imageRect = new RectF(imageRect);
		this.maintainAspectRatio = maintainAspectRatio;
		initialAspectRatio = drawRect.width() / drawRect.height();
		this.cropRect = computeLayout();
	}

	void setMode( ModifyMode mode ) {
		if ( mode != this.mode ) {
			this.mode = mode;
			context.invalidate();
		}
	}

	/**
	 * Recomputes cropRect after imageMatrix or drawRect changed.
	 */
	void update() {
		cropRect = computeLayout();
	}

	private Rect computeLayout() {
		RectF r = new RectF(drawRect);
		imageMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
				Math.round(r.bottom));
	}

	/**
	 * What a touch at the view point (x, y) takes hold of; see GROW_NONE.
	 */
	int hitTest( float x, float y ) {
		Rect r = computeLayout();
		boolean alongVertical = y >= r.top - EDGE_SLOP && y < r.bottom + EDGE_SLOP;
		boolean alongHorizontal = x >= r.left - EDGE_SLOP && x < r.right + EDGE_SLOP;
		int edges = 0;
		if ( alongVertical && Math.abs(r.left - x) < EDGE_SLOP ) {
			edges |= GROW_LEFT_EDGE;
		}
		if ( alongVertical && Math.abs(r.right - x) < EDGE_SLOP ) {
			edges |= GROW_RIGHT_EDGE;
		}
		if ( alongHorizontal && Math.abs(r.top - y) < EDGE_SLOP ) {
			edges |= GROW_TOP_EDGE;
		}
		if ( alongHorizontal && Math.abs(r.bottom - y) < EDGE_SLOP ) {
			edges |= GROW_BOTTOM_EDGE;
		}
		if ( edges != 0 ) {
			return edges;
		}
		return r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
	}

	/**
	 * Applies a finger movement of (dx, dy) view pixels to what hitTest returned as edge.
	 */
	void moveBy( int edge, float dx, float dy ) {
		float[] delta = toImage(dx, dy);
		if ( edge == MOVE ) {
			drawRect.offset(delta[0], delta[1]);
			keepInsideImage(drawRect);
		} else if ( edge != GROW_NONE ) {
			// A left or top edge moved outward grows the rectangle as much as a right or bottom
			// edge moved the other way.
			float growX = (edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0 ? 0
					: ((edge & GROW_LEFT_EDGE) != 0 ? -delta[0] : delta[0]);
			float growY = (edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0 ? 0
					: ((edge & GROW_TOP_EDGE) != 0 ? -delta[1] : delta[1]);
			growBy(growX, growY);
		}
		update();
		context.invalidate();
	}

	/**
	 * A distance in view pixels, in image pixels.
	 */
	private float[] toImage( float dx, float dy ) {
		Matrix inverse = new Matrix();
		imageMatrix.invert(inverse);
		float[] delta = { dx, dy };
		inverse.mapVectors(delta);
		return delta;
	}

	/**
	 * Widens by dx and heightens by dy, half on each side, not below MIN_SIZE view pixels and no
	 * larger than the image.
	 */
	private void growBy( float dx, float dy ) {
		if ( maintainAspectRatio ) {
			if ( dx != 0 ) {
				dy = dx / initialAspectRatio;
			} else {
				dx = dy * initialAspectRatio;
			}
		}
		float width = drawRect.width() + dx;
		float height = drawRect.height() + dy;
		float[] min = toImage(MIN_SIZE, MIN_SIZE);
		if ( width < Math.abs(min[0]) || height < Math.abs(min[1]) ) {
			return;
		}
		float fitX = Math.min(1F, imageRect.width() / width);
		float fitY = Math.min(1F, imageRect.height() / height);
		if ( maintainAspectRatio ) {
			fitX = fitY = Math.min(fitX, fitY);
		}
		RectF r = new RectF(drawRect);
		r.inset((r.width() - width * fitX) / 2, (r.height() - height * fitY) / 2);
		keepInsideImage(r);
		drawRect.set(r);
	}

	private void keepInsideImage( RectF r ) {
		r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
		r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
	}

	/**
	 * Dims the view outside the rectangle and outlines it, with a handle on each edge; the
	 * outline is highlighted while it is being moved or resized.
	 */
	void draw( Canvas canvas ) {
		Rect r = cropRect;
		int width = context.getWidth();
		int height = context.getHeight();
		canvas.drawRect(0, 0, width, r.top, outsidePaint);
		canvas.drawRect(0, r.bottom, width, height, outsidePaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, outsidePaint);
		canvas.drawRect(r.right, r.top, width, r.bottom, outsidePaint);
		outlinePaint.setColor(mode == ModifyMode.None ? Color.WHITE : 0xFFFF8A00);
		canvas.drawRect(r, outlinePaint);
		int h = HANDLE_SIZE / 2;
		canvas.drawRect(r.left - h, r.centerY() - h, r.left + h, r.centerY() + h, handlePaint);
		canvas.drawRect(r.right - h, r.centerY() - h, r.right + h, r.centerY() + h, handlePaint);
		canvas.drawRect(r.centerX() - h, r.top - h, r.centerX() + h, r.top + h, handlePaint);
		canvas.drawRect(r.centerX() - h, r.bottom - h, r.centerX() + h, r.bottom + h, handlePaint);
	}

	/**
	 * The rectangle in image pixels.
	 */
	Rect getCropRect() {
		return new Rect(Math.round(drawRect.left), Math.round(drawRect.top),
				Math.round(drawRect.right), Math.round(drawRect.bottom));
	}
}
