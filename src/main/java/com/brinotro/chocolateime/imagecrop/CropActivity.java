/*
 * Full-screen activity that loads the image named by the EXTRA_IMAGE_URI extra and lets the user
 * place a highlight rectangle over it. It then crops the image and writes it as a PNG to the path
 * behind MediaStore.EXTRA_OUTPUT, returning that path in EXTRA_CROP_IMAGE_PATH. onCreate reads the
 * image bounds, decodes a downsampled bitmap, rotates it when EXIF reports a 90° turn, shows it in
 * the CropImageView, then runs DetectionRunnable on a worker thread behind a progress dialog.
 * cropAndSave works only after cropHighlight has been set, and cropInProgress stops it running
 * twice. The bitmap, highlights and flags are package fields shared with helper classes.
 */
package com.brinotro.chocolateime.imagecrop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends MonitoredActivity {
	
	private final static boolean ENABLED = true;
	
	private final static int KB_SIZE = 1024;
	private final static int MB_SIZE = 1024*1024;
	
	private final static int MAX_PREVIEW_WIDTH = 540;
	private final static int MAX_PREVIEW_HEIGHT = 960;
	
	public final static String EXTRA_IMAGE_URI = "image_uri";
	public final static String EXTRA_CROP_IMAGE_PATH = "crop_image_path";
	public final static String EXTRA_ASPECT_X = "aspectX";
	public final static String EXTRA_ASPECT_Y = "aspectY";
	
	TextView saveText;
	
	private boolean wasCropped;

	private ContentResolver resolver;

	Uri inputUri;
	Uri outputUri;
	int aspectX;
	int aspectY;
	
	private int previewWidth;
	private int previewHeight;
	private int imageWidth;
	private int imageHeight;
	
	Bitmap bitmap;
	
	CropImageView imageView;
	
	HighlightView cropHighlight;
	HighlightView highlightView;
	/**
	 * Created while the activity is constructed on the main thread, so posts from the worker
	 * thread run there.
	 */
	final Handler handler = new Handler();
	
	
	private boolean autoRotate = true;

	/**
	 * Set when cropAndSave starts. It blocks a second crop and makes CropImageView ignore touches.
	 */
	boolean cropInProgress;
	
	boolean isSaving = false;

	private int orientation = 0;
	
	/**
	 * Power-of-two decode factor picked by loadBitmap; rotateBitmap reuses it to shrink the image
	 * on its retry.
	 */
	private int sampleSize = 1;

	private int screenMemoryMb = 0;

	private boolean saveFailed = false;
	
	Runnable cropRunnable = new CropRunnable(this);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (ENABLED) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.activity_image_crop);
			
			// Dividing twice by 1024 scales the reading down by 2^20. The result chooses the crop
			// bitmap's pixel format in cropAndSave.
			screenMemoryMb = (int) (UiUtils.readTotalMemoryFromProc() /KB_SIZE /KB_SIZE);
			
			initViews();

			Intent intent = getIntent();
			
			inputUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
			outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			
			aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 0);
			aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 0);
			
			resolver = getContentResolver();

			boolean isRotated = false;
			if (bitmap == null) {
				if (null != inputUri) {
					// A URI that resolves to no file path is rejected before decoding, because the
					// EXIF orientation is read from the path.
					String path = getPathFromUri(inputUri);
					if (null != path) {
						isRotated = isRotated(path);
						// Bounds come first so loadBitmap can pick a sample size from the full
						// image dimensions.
						loadBitmapSize();
						loadBitmap();
					} else {
						isRotated = false;
						UiUtils.showToastBottom(this, getString(R.string.geek_crop_picture_error),
							0);
						finish();
					}
				} else {
					UiUtils.showToastBottom(this, getString(R.string.geek_crop_picture_error),
						0);
					finish();
				}
			}

			if ( bitmap == null ) {
				finish();
			} else {
				startDetection(isRotated);
			}
		}
	}
	
	private void initViews() {
		imageView = (CropImageView)findViewById(R.id.image);
		imageView.activity = this;

		saveText = (TextView) findViewById(R.id.text_geek_save);
		imageView.setSaveText(saveText);
		
		findViewById(R.id.rel_geek_crop_discard).setOnClickListener(
			new DiscardClickListener(this));
		findViewById(R.id.rel_geek_crop_rotate).setOnClickListener(
			new RotateClickListener(this));
		findViewById(R.id.rel_geek_crop_save).setOnClickListener(
			new SaveClickListener(this));
	}
	
	/**
	 * inJustDecodeBounds reads only the header, filling outWidth and outHeight without allocating
	 * pixels.
	 */
	private void loadBitmapSize() {
		InputStream is = null;
		try {
			is = this.openInputStream(inputUri);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Doubles sampleSize until the image fits 1080x1920. For example, 4000x3000 goes 1 → 2 (2000 >
	 * 1080) → 4 (1000 and 750 fit), giving about a 1000x750 bitmap.
	 */
	private void loadBitmap() {
		InputStream is = null;
        try {
        	try {
        		is = this.openInputStream(inputUri);
        	} catch (IOException e) {
        		e.printStackTrace();
        	}

            // Load the image with a larger sample size so it won't get too big.
            while (imageWidth / sampleSize > 1080 
                    || imageHeight / sampleSize > 1920) {
                sampleSize = sampleSize * 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Only ORIENTATION_ROTATE_90 counts. 180, 270, and an unreadable file all return false.
	 */
	private boolean isRotated( String imagePath ) {
		boolean bNeedRotate = false;
		try {
			ExifInterface exifInterface = new ExifInterface( imagePath );
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bNeedRotate = true;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bNeedRotate;
	}
	
	/**
	 * file URIs open directly and other schemes go through the ContentResolver. A missing file
	 * yields null instead of an exception.
	 */
	private InputStream openInputStream(Uri uri) throws IOException {
		InputStream is = null;
		try {
	        if (uri.getScheme().equals("file")) {
	            is = new FileInputStream(uri.getPath());
	        } else {
	            is = resolver.openInputStream(uri);
	        }
        } catch (FileNotFoundException e) {
        }
		
		return is;
	}
	
	private String getPathFromUri(Uri uri) {
		String path = null;
		try {
			if (uri.getScheme().equals("file")) {
				path = uri.getPath();
			} else {
				path = queryPath(uri);
			}
		} catch (FileNotFoundException e) {
		}
		
		return path;
	}
	
	/**
	 * Takes column index 1 of the first row, relying on the provider's column order. An empty
	 * cursor makes getString throw CursorIndexOutOfBoundsException, which leaves path null.
	 */
	private String queryPath(Uri uri) throws FileNotFoundException {
		String path = null;
		Cursor c = resolver.query(uri, null, null, null, null);
		if (null != c) {
			c.moveToFirst();
			try {
				path = c.getString(1);
			} catch (CursorIndexOutOfBoundsException cioobe) {
			} finally {
				c.close();
			}
		}
		
		return path;
	}
	
	/**
	 * Does nothing once the activity is finishing. Any rotation is applied before the bitmap is
	 * handed to the view.
	 */
	private void startDetection( boolean rotation ) {
		if ( isFinishing() ) {
			return;
		}
		if ( rotation ) {
			rotateBitmap();
		}
		imageView.setImageBitmapResetBase( bitmap, true );

		runWithProgress(this, null,
			getResources().getString(R.string.geek_mode_runningFaceDetection),
			new DetectionRunnable(this), handler);
	}
	
	/**
	 * Rotates 90° into a new bitmap. On OutOfMemoryError it retries with each side also scaled by
	 * 1/sampleSize; sampleSize 4 gives a quarter-length result. If the retry fails too, the
	 * unrotated bitmap stays.
	 */
	private void rotateBitmap() {
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		} catch ( OutOfMemoryError e ) {
			float scaleRate = 1.0f / sampleSize;
			matrix.postScale(scaleRate, scaleRate);
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			} catch ( OutOfMemoryError e2 ) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows an indeterminate, non-cancelable ProgressDialog on the calling thread, then runs the
	 * job on a new thread that ProgressTask manages.
	 */
	private static void runWithProgress(MonitoredActivity activity, String title, String message,
	        Runnable job, Handler handler) {
	
	    if (activity.isFinishing()) return;
	
	    try {
	    	ProgressDialog dialog = ProgressDialog.show(
	            activity, title, message, true, false);
	    	new Thread(new ProgressTask(activity, job, dialog, handler)).start();
	    } catch ( Exception e ) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Runs the job, then posts cleanupTask to the handler, even if the job throws. As a lifecycle
	 * listener it hides the dialog while the activity is stopped and shows it again on start. On
	 * destroy it runs the cleanup directly.
	 */
	static class ProgressTask extends MonitoredActivity.LifecycleAdapter implements Runnable {
	
		final MonitoredActivity activity;

		private final Runnable job;
	    private final Handler handler;
	    final ProgressDialog dialog;
	    private final Runnable cleanupTask = new DismissRunnable( this );
	
	    public ProgressTask(
	            MonitoredActivity activity, Runnable job,
	            ProgressDialog progress, Handler handler) {
	        this.activity = activity;
	        dialog = progress;
	        this.job = job;
	        this.activity.addLifecycleListener(this);
	        this.handler = handler;
	    }
	
	    @Override
	    public void run() {
	    	try {
	        	job.run();
	        } finally {
	            handler.post(cleanupTask);
	        }
	    }
	
	    @Override
	    public void onActivityDestroyed(MonitoredActivity activity) {
	        cleanupTask.run();
	        // Drops the queued post so cleanup does not run a second time after the direct call.
	        handler.removeCallbacks(cleanupTask);
	    }
	
	    @Override
	    public void onActivityStopped(MonitoredActivity activity) {
	        dialog.hide();
	    }
	
	    @Override
	    public void onActivityStarted(MonitoredActivity activity) {
	        dialog.show();
	    }
	}
	
	final void onDetectionDone() {
        startDetection(true);
	}
	
	final void cropAndSave() {
		// Returns quietly when no highlight exists or a crop is already running.
		if ( cropHighlight == null || cropInProgress ) {
			return;
		}
		
		cropInProgress = true;
		
		// Used as the source rectangle of drawBitmap, so it is read in the bitmap's pixel
		// coordinates.
		Rect rectSrc = cropHighlight.getCropRect();
		
        int rectDstWidth = rectSrc.width();
        int rectDstHeight = rectSrc.height();
        
        if ( rectDstWidth <= 0 || rectDstHeight <= 0 ) {
        	UiUtils.showToastBottom(this,
        		getString(R.string.geek_save_crop_picture_error), 0);
        	finish();
            return;
        }
        
        Bitmap bmpDst = null;
        /* Low-memory devices use RGB_565 to reduce the memory used while cropping */
        if (screenMemoryMb == 0 || screenMemoryMb > 384) {
        	bmpDst = Bitmap.createBitmap(rectDstWidth, rectDstHeight,
        		Bitmap.Config.ARGB_8888);
        }
        else {
        	bmpDst = Bitmap.createBitmap(rectDstWidth, rectDstHeight,
        		Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bmpDst);
        
        Rect rectDst = new Rect(0, 0, rectDstWidth, rectDstHeight);
        
        // Source and destination have the same size, so the region is copied unscaled.
        canvas.drawBitmap(bitmap, rectSrc, rectDst, null);
        
		imageView.clear();
        
        // The source is recycled only after the crop is drawn and the view cleared. The cropped
        // bitmap then takes its place on screen.
        bitmap.recycle();
        bitmap = null;
        
        imageView.setImageBitmapResetBase(bmpDst, true);
        imageView.center(true, true);
    	imageView.highlights.clear();
        
        String path = getPathFromUri(outputUri);
        if (null==path) {
        	UiUtils.showToastBottom(this,
        		getString(R.string.geek_save_crop_picture_error), 0);
        	finish();
        } else {
        	saveBitmap(bmpDst, path);

        	// On failure setResult is never called, so the caller receives the default cancelled
        	// result.
        	if (saveFailed) {
        		UiUtils.showToastBottom(this,
        			getString(R.string.geek_save_crop_picture_error), 0);
        	} else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CROP_IMAGE_PATH, path);
            setResult(RESULT_OK, intent);
        	}
        	finish();
        }
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect. saveFailed is reset first and set by
	 * any IOException from writing or closing.
	 */
	private void saveBitmap(Bitmap bitmap, String path) {
		saveFailed = false;
		OutputStream outputStream = null;
		try {
			File file = new File(path);
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			saveFailed = true;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					saveFailed = true;
				}
			}
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
