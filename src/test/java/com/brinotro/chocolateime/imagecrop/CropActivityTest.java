/*
 * Writes a 400 by 300 PNG to a temporary folder and opens the crop screen on it. The intent
 * carries the picture's uri, an output uri and a 1:1 aspect. open waits for the background job
 * that lays out the highlight. The tests then send touches straight to the image view and read the
 * highlight through getCropRect in picture pixels, while its cropRect field holds screen
 * coordinates. Saving sets the result and finishes the activity; without a picture, or with an
 * output that cannot be written, the result stays cancelled.
 */
package com.brinotro.chocolateime.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The crop screen as the theme's background step opens it, square crops asked for. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 400 x 300 pixels. */
    private File picture() throws IOException {
        // The pixels stay black; only the size matters to the crop arithmetic below.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        File file = tmp.newFile("picture.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private CropActivity open(File picture, File output) throws InterruptedException {
        // A null picture puts a null uri extra, which the last test uses to open the screen with
        // nothing to crop.
        Intent intent = new Intent().putExtra(CropActivity.EXTRA_IMAGE_URI, picture == null ? null : Uri.fromFile(picture))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
                .putExtra(CropActivity.EXTRA_ASPECT_X, 1).putExtra(CropActivity.EXTRA_ASPECT_Y, 1);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The rectangle is laid out once the background job has run.
        for (int i = 0; i < 500 && activity.cropHighlight == null && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            // The background job posts back to the paused main looper, so each round idles it to
            // let that message run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void touch(CropImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void dragTheSquareToTheRightAndSaveReturnsThatPartOfThePicture() throws Exception {
        File output = new File(tmp.getRoot(), "crop.png");
        CropActivity activity = open(picture(), output);

        // The largest centred square.
        assertEquals(new Rect(50, 0, 350, 300), activity.cropHighlight.getCropRect());

        // Touches must use screen coordinates, so they are taken from cropRect rather than from
        // the picture rectangle.
        Rect onScreen = activity.cropHighlight.cropRect;
        CropImageView view = activity.imageView;
        touch(view, MotionEvent.ACTION_DOWN, onScreen.centerX(), onScreen.centerY());
        // Moving 1000 pixels right goes past the picture's edge, and the highlight stops at the
        // border: the 300-wide square starting at 50 can move only 50 picture pixels, to 100..400.
        touch(view, MotionEvent.ACTION_MOVE, onScreen.centerX() + 1000, onScreen.centerY());
        touch(view, MotionEvent.ACTION_UP, onScreen.centerX() + 1000, onScreen.centerY());
        // Moved as far as the picture goes.
        assertEquals(new Rect(100, 0, 400, 300), activity.cropHighlight.getCropRect());

        // Saving writes the crop to the output, sets RESULT_OK with the output path in the result
        // intent, and finishes.
        activity.findViewById(R.id.rel_geek_crop_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra(CropActivity.EXTRA_CROP_IMAGE_PATH));
        assertTrue(activity.isFinishing());
        // Decoding the written file shows that the saved image has the crop's size, 300 by 300,
        // not the picture's.
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(output));
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void anOutputThatCannotBeWrittenGivesNoResult() throws Exception {
        // The folder gone is never created, so writing the output there fails.
        File output = new File(tmp.getRoot(), "gone/crop.png");
        CropActivity activity = open(picture(), output);

        activity.findViewById(R.id.rel_geek_crop_save).performClick();

        assertTrue(activity.isFinishing());
        // The activity still finishes, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void draggingAnEdgeResizesTheSquareAboutItsCentre() throws Exception {
        CropActivity activity = open(picture(), new File(tmp.getRoot(), "crop.png"));
        // A copy keeps the starting coordinates fixed while the drag changes the highlight.
        Rect onScreen = new Rect(activity.cropHighlight.cropRect);
        CropImageView view = activity.imageView;
        float sixth = onScreen.width() / 6F;
        // The down lands on the right edge rather than inside the square, so the move resizes
        // instead of dragging.
        touch(view, MotionEvent.ACTION_DOWN, onScreen.right, onScreen.centerY());
        touch(view, MotionEvent.ACTION_MOVE, onScreen.right - sixth, onScreen.centerY());
        touch(view, MotionEvent.ACTION_UP, onScreen.right - sixth, onScreen.centerY());

        Rect crop = activity.cropHighlight.getCropRect();
        // The tolerance of 1 allows for rounding between screen and picture coordinates; the
        // square stays centred on the picture's centre, 200,150.
        assertEquals(250, crop.width(), 1);
        assertEquals(crop.width(), crop.height());
        assertEquals(200, crop.centerX(), 1);
        assertEquals(150, crop.centerY(), 1);
    }

    @Test
    public void withoutAPictureTheScreenClosesWithoutAResult() throws Exception {
        // Without a picture the wait in open ends at once, because the activity is already
        // finishing.
        CropActivity activity = open(null, new File(tmp.getRoot(), "crop.png"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
