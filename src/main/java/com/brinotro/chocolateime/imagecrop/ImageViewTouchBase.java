package com.brinotro.chocolateime.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a RotateBitmap fitted and centred in the view (the base matrix) under a zoom and pan of
 * its own (the support matrix); the image matrix is the two combined. Zooming keeps the image
 * centred, or its edges on the view's edges once it is larger than the view.
 */
class ImageViewTouchBase extends ImageView {

	private static final float ZOOM_STEP = 1.25F;

	final RotateBitmap bitmapDisplayed = new RotateBitmap(null);

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final Handler handler = new Handler();

	private float maxZoom = 1F;

	/**
	 * A bitmap set before the view has a size waits here for the first layout.
	 */
	private Runnable onLayoutRunnable;

	public ImageViewTouchBase( Context context, AttributeSet attrs ) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = onLayoutRunnable;
		if ( r != null ) {
			onLayoutRunnable = null;
			r.run();
		}
		if ( bitmapDisplayed.getBitmap() != null ) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows bitmap, or nothing for null, fitted to the view; resetSupp also undoes the zoom and
	 * pan.
	 */
	public void setImageBitmapResetBase( final Bitmap bitmap, final boolean resetSupp ) {
		if ( getWidth() <= 0 ) {
			onLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		setImageBitmap(bitmap);
		bitmapDisplayed.setBitmap(bitmap);
		if ( bitmap != null ) {
			// Up to 4 screen pixels for each image pixel.
			maxZoom = Math.max(1F, 4F / setBaseMatrix());
		} else {
			baseMatrix.reset();
			maxZoom = 1F;
		}
		if ( resetSupp ) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/**
	 * The zoom over the fitted image: 1 when not zoomed.
	 */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Fits the rotated bitmap inside the view, centred; returns the scale that takes.
	 */
	private float setBaseMatrix() {
		RotateBitmap b = bitmapDisplayed;
		float w = b.getRotatedWidth();
		float h = b.getRotatedHeight();
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.set(b.getRotateMatrix());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
		return scale;
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Zooms to scale, at most the maximum zoom, keeping the point (centerX, centerY) in place,
	 * then centres.
	 */
	protected void zoomTo( float scale, float centerX, float centerY ) {
		if ( scale > maxZoom ) {
			scale = maxZoom;
		}
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * As zoomTo, in steps over durationMs milliseconds.
	 */
	protected void zoomToAnimated( final float scale, final float centerX, final float centerY,
			final float durationMs ) {
		final float oldScale = getScale();
		final float incrementPerMs = (scale - oldScale) / durationMs;
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if ( currentMs < durationMs ) {
					handler.post(this);
				}
			}
		});
	}

	protected void zoomIn() {
		zoomTo(getScale() * ZOOM_STEP, getWidth() / 2F, getHeight() / 2F);
	}

	/**
	 * Never below the fitted size.
	 */
	protected void zoomOut() {
		zoomTo(Math.max(1F, getScale() / ZOOM_STEP), getWidth() / 2F, getHeight() / 2F);
	}

	/**
	 * Moves the image by the delta; the caller sets the image matrix.
	 */
	protected void postTranslate( float deltaX, float deltaY ) {
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	protected void panBy( float deltaX, float deltaY ) {
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Along each chosen axis: an image smaller than the view is centred, and a larger one is
	 * moved so it leaves no gap at either edge.
	 */
	protected void center( boolean horizontal, boolean vertical ) {
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if ( bitmap == null ) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta( float start, float end, int size ) {
		if ( end - start < size ) {
			return (size - (end - start)) / 2 - start;
		} else if ( start > 0 ) {
			return -start;
		} else if ( end < size ) {
			return size - end;
		}
		return 0;
	}
}
