/*
 * Shows either an animated GIF, decoded into an android.graphics.Movie, or a still image loaded
 * from a file path, in a square whose side comes from a dimension resource. A movie can come from
 * a raw resource (the view attribute or setMovieResource(int)), from a file path ending in ".gif",
 * or from setMovie. Any other path loads a Drawable and pauses the animation. Decoded movies and
 * drawables sit in static maps keyed by path, shared by every instance until clearCache. onMeasure
 * works out the scale and centring offsets that drawMovie uses, and onDraw advances the movie
 * clock and schedules the next frame while the view is visible and not paused.
 */
package com.brinotro.chocolateime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.octopusime.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GifView extends ImageView {

	/**
	 * Loaded once, when the class is initialised, so ChocolateIME.appContext must already be set
	 * by then. It is the starting value of currentDrawable.
	 */
	private static final Drawable DEFAULT_DRAWABLE = ChocolateIME.appContext
        .getResources().getDrawable(R.drawable.gif_default_for_candidate);

    /**
     * Keyed by the exact path string given to setMovieResource(String). Only non-null results are
     * stored, so a failed load is retried on the next call with the same path.
     */
    private static Map<String, Movie> movieCache = new HashMap<String, Movie>();
    private static Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    private static final int DEFAULT_DURATION = 1000;

    /**
     * -1 means no resource was given in the layout attributes.
     */
    private int movieResId;

    private Movie movie;

    /**
     * Uptime in milliseconds that corresponds to movie time 0. A value of 0 tells updateMovieTime
     * that no frame has been timed yet.
     */
    private long movieStartTime;

    private int viewWidth;

    private int viewHeight;

    /**
     * Position within the current loop, from 0 up to duration minus 1 ms. It is kept while paused,
     * so setPaused(false) can resume from the same frame.
     */
    private int movieTime = 0;

    /**
     * Gates invalidateIfVisible, so the self-scheduling frame loop stops while the view, its
     * window or the screen is not visible.
     */
    private boolean visible = true;

    /**
     * volatile because setPaused can write this outside the synchronized setMovieResource(String),
     * while onDraw reads it.
     */
    private volatile boolean paused = false;

    private String moviePath = "";

    /**
     * scale is the larger of scaleX and scaleY, so the movie covers the whole square and its
     * longer side is cropped. translateX and translateY are centring offsets in view pixels, and
     * they are negative when the scaled movie overflows.
     */
    private float scale;
    private int translateX;
    private int translateY;
    private float scaleX;
    private float scaleY;

    private float offsetX;
    private float offsetY;

    private Drawable currentDrawable = DEFAULT_DRAWABLE;

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {

        // setLayerType only exists from API 11, so older devices skip the software-layer request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Values not set in the layout fall back to the Widget_GifView style. Index 0 is read as a
        // resource id and index 1 as the paused flag, by their position in the GifViewAttrs
        // styleable, so reordering that declaration changes what is read.
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GifViewAttrs, defStyle, R.style.Widget_GifView);
        movieResId = array.getResourceId(0, -1);
        paused = array.getBoolean(1, false);
        // The TypedArray must be recycled only after both values have been read.
        array.recycle();

        if (movieResId != -1) {
            InputStream is = getResources().openRawResource(movieResId);
            try {
                // If the resource can't be decoded, movie stays null and onDraw falls back to the
                // drawable branch.
                movie = Movie.decodeStream(is);
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Decodes without caching and leaves currentDrawable and the paused flag unchanged.
     * requestLayout makes onMeasure recompute the scale for the new movie's size.
     */
    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        InputStream is = getResources().openRawResource(this.movieResId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            IoUtils.closeQuietly(is);
        }
        requestLayout();
    }

    public String getMoviePath() {
        return moviePath;
    }

    /**
     * Non-GIF paths go to the drawable cache or the file, and the view is paused. GIF paths go to
     * the movie cache, or the whole file is read into memory and decoded. On any failure both
     * movie and currentDrawable stay null, so onDraw paints nothing. The extension test ignores
     * case, so "a.GIF" counts as a GIF.
     */
    public synchronized void setMovieResource(String moviePath) {
        this.moviePath = moviePath;
        // Resets both movie and currentDrawable, so only the branch below decides what gets drawn.
        clearMovie();
        try {
            if (!moviePath.toLowerCase().endsWith(".gif")) {
                // Pausing stops the frame loop. The image is static, and onDraw uses
                // currentDrawable only when movie is null.
                setPaused(true);
                currentDrawable = drawableCache.get(moviePath);
                if (currentDrawable == null) {
                    // createFromPath yields null for an unreadable file, and nothing is cached in
                    // that case.
                    currentDrawable = Drawable.createFromPath(moviePath);
                    if (currentDrawable != null)
                        drawableCache.put(moviePath, currentDrawable);
                }
                return;
            }
            this.movie = movieCache.get(moviePath);
            if(movie == null){
				InputStream is = null;
				try {
					is = new FileInputStream(new File(moviePath));
					// Copies the file in 1 KB chunks and stops when read returns 0 or -1, then
					// decodes the collected bytes in one call.
					byte[] buffer = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int length;
					while ((length = is.read(buffer)) > 0) {
						baos.write(buffer, 0, length);
					}
					byte[] btData = baos.toByteArray();
					movie = Movie.decodeByteArray(btData, 0, btData.length);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						// ignore close failures
					}
				}
				if(movie != null){
					movieCache.put(moviePath, movie);
				}
			}
            
            // movieTime is not reset here, so the new movie starts at the previous offset, reduced
            // modulo its own duration on the next frame.
            setPaused(false);
            // Forces onMeasure to run again, because scale and translate depend on the movie's
            // width and height.
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Leaves the paused state and currentDrawable as they are. Only the layout is refreshed.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * While paused, this exact time is drawn. While running, the next updateMovieTime overwrites
     * it unless setPaused(false) is called afterwards to re-base the clock on it.
     */
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Re-bases the clock so playback continues from movieTime. For example, movieTime 300
            // at uptime 10000 gives a start of 9700, and the next frame computes 300 again.
            movieStartTime = android.os.SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return this.paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always a square of gif_row_width. Example:
        // with side 100 and a 200×100 movie, scaleX is 0.5 and scaleY is 1.0, so scale is 1.0,
        // translateX is (100 - 200) / 2 = -50 and translateY is 0.
        this.viewWidth = ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_row_width);
        this.viewHeight = viewWidth;
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            scaleX = viewWidth * 1.f / movieWidth;
            scaleY = viewHeight * 1.f / movieHeight;
            scale = scaleX > scaleY ? scaleX : scaleY;
            translateX = (int)((viewWidth - movieWidth * scale) / 2.f); 
            translateY = (int)((viewHeight - movieHeight * scale) / 2.f); 
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	int width = getWidth();
    	int height = getHeight();
    	offsetX = (width - viewWidth) / 2.f;
    	offsetY = (height - viewHeight) / 2.f;
    	// Takes the view's own visibility as the starting value for the frame loop.
    	visible = getVisibility() == VISIBLE;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                // Each animated frame requests the next one, which keeps the GIF playing without a
                // separate timer.
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
        } else {
            // Fits the still image inside the square while keeping its aspect ratio. Example: a
            // 200×100 drawable in a 100 square gives w 100 and h 50, so the bounds are (0, 25,
            // 100, 75).
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(1, 1);
            if (currentDrawable != null) {
                int width = currentDrawable.getIntrinsicWidth();
                int height = currentDrawable.getIntrinsicHeight();
                int w = viewWidth;
                int h = viewHeight;
                if (width > height) {
                    h = (int) (height * w * 1.0 / width);
                } else {
                	w = (int) (width * h * 1.0 / height);
                }
                currentDrawable.setBounds((viewWidth - w) / 2, (viewHeight - h) / 2, (w + viewWidth) / 2, (h + viewHeight) / 2);
                currentDrawable.draw(canvas);
            }
            canvas.restore();
        }

    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 the redraw is aligned to the next display frame. Older versions
                // redraw as soon as possible.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Calculate current animation time
     */
    private void updateMovieTime() {
        long now = android.os.SystemClock.uptimeMillis();

        if (movieStartTime == 0) { // first time
            movieStartTime = now;
        }

        int duration = movie.duration();
        // A duration of 0 would make the modulo below divide by zero, so DEFAULT_DURATION is used.
        // Example: start 5000, now 7350 and duration 1000 give movieTime 350.
        if (duration == 0) {
            duration = DEFAULT_DURATION;
        }

        movieTime = (int) ((now - movieStartTime) % duration);
    }

    /**
     * Draw current GIF frame
     */
    private void drawMovie(Canvas canvas) {
        
    	// The frame must be selected before draw, otherwise the previously set time is rendered.
    	movie.setTime(movieTime);
		
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The movie is drawn in scaled coordinates, so the pixel offsets are divided by scale. For
        // example, translateX -50 at scale 2 becomes -25, which lands 50 pixels left on screen.
        canvas.scale(scale, scale);
        movie.draw(canvas, translateX / scale, translateY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any screen state other than on stops the frame loop until the screen returns.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }
    
    /**
     * Also removes any ImageView drawable. Nothing is drawn until a new source is set. The paused
     * flag and movieTime are left untouched.
     */
    public void clearMovie() {
        setImageDrawable(null);
        currentDrawable = null;
        movie = null;
    }
    
    /**
     * Only drops the map entries: views that already hold a movie or drawable keep drawing it.
     */
    public static void clearCache() {
        movieCache.clear();
        drawableCache.clear();
        
    }
}
