/*
 * Image view that draws HighlightView rectangles over the image. It copies the current image
 * matrix into each highlight after every layout, zoom and pan so the rectangles follow the image.
 * A touch picks a highlight by hit test on down and moves or resizes it on move. On up, the view
 * zooms and pans to that highlight and recenters the image. onTouchEvent needs activity to be the
 * owning CropActivity, since it casts it to read cropInProgress, and needs setSaveText called
 * first.
 */
package com.brinotro.chocolateime.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {
	
	float lastTouchX;
	float lastTouchY;
	
	/**
	 * Hit-test code saved on ACTION_DOWN and passed to moveBy on each move, so the same edge, or
	 * the whole box, keeps moving.
	 */
	int activeHandle;
	
	ArrayList<HighlightView> highlights = new ArrayList<>();
	HighlightView selected = null;
	
	private boolean touched = false;
	
	private TextView saveText;
	
	/**
	 * Set by CropActivity.initViews; it must be a CropActivity because onTouchEvent casts it.
	 */
	Context activity;
	
	public CropImageView( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout(changed, left, top, right, bottom);
		
		if ( bitmapDisplayed.getBitmap() == null ) {
			return;
		}

		for ( HighlightView hv : highlights ) {
			// Without this copy, a highlight would keep drawing against the matrix from before the
			// layout.
			hv.imageMatrix.set( getImageMatrix() );
			hv.update();
			if ( hv.fitToView ) {
				zoomToHighlight( hv );
			}
		}
	}
	
	@Override
	protected void zoomTo( float scale, float centerX, float centerY ) {
		super.zoomTo( scale, centerX, centerY );
		for (HighlightView hv : highlights) {
			hv.imageMatrix.set(getImageMatrix());
			hv.update();
		}
	}

	@Override
	protected void zoomIn() {
		super.zoomIn();
		for (HighlightView hv : highlights) {
			hv.imageMatrix.set(getImageMatrix());
			hv.update();
		}
	}

	@Override
	protected void zoomOut() {
		super.zoomOut();
		for (HighlightView hv : highlights) {
			hv.imageMatrix.set(getImageMatrix());
			hv.update();
		}
	}
	
	@Override
	protected void postTranslate( float deltaX, float deltaY ) {
		super.postTranslate( deltaX, deltaY );
		for ( int i = 0; i < highlights.size(); i++ ) {
			HighlightView hv = highlights.get( i );
			// The delta is applied to the highlight's own matrix instead of copying, which keeps
			// it in step with the image.
			hv.imageMatrix.postTranslate( deltaX, deltaY );
			hv.update();
		}
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		boolean bR = false;
		
		// While a crop runs, touches are returned unhandled.
		if ( !((CropActivity)activity).cropInProgress ) {
			if(this.touched ==false)
			{
				// The label color changes on the first touch only; touched is never reset.
				saveText.setTextColor(getResources().getColor( R.color.geek_crop_text_moved_color));
			}
			touched = true;
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				for ( int i = 0; i < highlights.size(); i++ ) {
					HighlightView hv = highlights.get( i );
					int edge = hv.hitTest( event.getX(), event.getY() );
					// 1: the touch misses this highlight; 32: it moves the whole highlight
					if ( edge != 1 ) {
						activeHandle = edge;
						selected = hv;
						lastTouchX = event.getX();
						lastTouchY = event.getY();
						selected.setMode( ( edge == 32 )
								? HighlightView.ModifyMode.Move
								: HighlightView.ModifyMode.Grow );
						// The first highlight hit wins; this break leaves only the loop.
						break;
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if ( selected != null ) {
					zoomToHighlight( selected );
					selected.setMode( HighlightView.ModifyMode.None );
				}
				selected = null;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if ( selected != null ) {
					selected.moveBy( activeHandle, event.getX() - lastTouchX,
							event.getY() - lastTouchY );
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					ensureVisible( selected );
				}
				break;
			}
			
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_UP:
				center( true, true );
				break;
			case MotionEvent.ACTION_MOVE:
				// Not zoomed: keep the image at its centered location.
				if ( getScale() == 1F ) {
					center( true, true );
				}
				break;
			}
			
			bR = true;
		}
		
		return bR;
	}
	
	/**
	 * Pans by how far the highlight sticks out past the view edges, with left and top taking
	 * priority. With left 0 and crop left -30, panDeltaX1 = 30. With right 500 and crop right 540,
	 * panDeltaX = min(0, -40) = -40.
	 */
	private void ensureVisible( HighlightView hv ) {
		Rect r = hv.cropRect;
		
		int panDeltaX1 = Math.max( 0, getLeft() - r.left );
		int panDeltaX2 = Math.min( 0, getRight() - r.right );
		
		int panDeltaY1 = Math.max( 0, getTop() - r.top );
		int panDeltaY2 = Math.min( 0, getBottom() - r.bottom );
		
		int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
		int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
		
		if ( panDeltaX != 0 || panDeltaY != 0 ) {
			panBy( panDeltaX, panDeltaY );
		}
	}
	
	private void zoomToHighlight( HighlightView hv ) {
		Rect r = hv.cropRect;
		
		float width = r.width(), height = r.height();
		
		// Zoom so the highlight takes 60% of the view, never below scale 1.
		float scale = Math.max( 1.0f,
				Math.min( getWidth() / width * 0.6f, getHeight() / height * 0.6f ) * getScale() );
		
		// Zooms only if the target differs from the current scale by over 10% of the target. For
		// example, a view of 1000x800 and a 200x200 crop at scale 1 give a target of min(3.0, 2.4)
		// = 2.4. The gap is 1.4/2.4 ≈ 0.58, so it animates toward the drawRect center mapped
		// through the image matrix.
		if ( Math.abs( scale - getScale() ) / scale > 0.1 ) {
			float[] coordinates = new float[]{hv.drawRect.centerX(),
					hv.drawRect.centerY()};
			getImageMatrix().mapPoints( coordinates );
			zoomToAnimated( scale, coordinates[ 0 ], coordinates[ 1 ], 300F );
		}
		ensureVisible( hv );
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		for ( int i = 0; i < highlights.size(); i++ ) {
			highlights.get( i ).draw( canvas );
		}
	}
	
	public void addHighlight( HighlightView hv ) {
		// Invalidates so onDraw paints the changed list.
		highlights.add( hv );
		invalidate();
	}
	
	public void removeHighlight( HighlightView hv ) {
		if ( highlights.contains( hv ) ) {
			highlights.remove( hv );
		}
		invalidate();
	}
	
	public void setSaveText(TextView saveText) {
		this.saveText = saveText;
	}
}
