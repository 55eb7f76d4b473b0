/*
 * Robolectric tests of GifManager.loadDrawable. One test writes a two-frame GIF with ImageIO's GIF
 * writer into a temporary folder and shows the loaded drawable in the inflated gif_detail layout.
 * It samples the centre pixel of the drawn frame before and after the main looper is advanced. The
 * other checks that a file that is not a GIF gives null.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** A GIF picked in the GIF panel, shown in its detail view (gif_detail) as the panels show it. */
@RunWith(RobolectricTestRunner.class)
public class GifManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A two-frame GIF, red then blue, each shown for the decoder's default time. */
    private File gif() throws IOException {
        File file = new File(tmp.getRoot(), "12_34.gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(file);
        writer.setOutput(out);
        // No metadata is given for the sequence or the frames, so no frame delay is written.
        writer.prepareWriteSequence(null);
        for (int rgb : new int[] { 0xFF0000, 0x0000FF }) {
            BufferedImage frame = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 8; x++) {
                    frame.setRGB(x, y, rgb);
                }
            }
            // Each frame is filled with one colour, so any sampled pixel tells the frames apart.
            writer.writeToSequence(new IIOImage(frame, null, null), null);
        }
        writer.endWriteSequence();
        out.close();
        return file;
    }

    /** The middle pixel of the frame the view draws now. */
    private static int centre(View view) {
        final Bitmap[] frame = new Bitmap[1];
        // The canvas only records the last bitmap handed to drawBitmap; if the view draws none,
        // frame[0] stays null and the read below throws.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                frame[0] = bitmap;
            }
        });
        // The pixel comes back as an ARGB int, so an opaque red frame gives 0xFFFF0000.
        return frame[0].getPixel(frame[0].getWidth() / 2, frame[0].getHeight() / 2);
    }

    @Test
    public void aGifFileIsShownAnimatedInTheDetailView() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View detail = LayoutInflater.from(activity).inflate(R.layout.gif_detail, null);
        GifImageView image = (GifImageView) detail.findViewById(R.id.gif_detail_id);
        Drawable drawable = GifManager.getInstance().loadDrawable(gif().getPath());
        image.setImageDrawable(drawable);
        // A fixed 80 by 60 size gives the view room to lay out, and idling the looper then runs
        // the layout.
        activity.setContentView(detail, new ViewGroup.LayoutParams(80, 60));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(drawable instanceof GifDrawable);
        assertEquals(8, drawable.getIntrinsicWidth());
        assertEquals(0xFFFF0000, centre(image));
        // 150 ms of looper time moves the animation on to the blue frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(0xFF0000FF, centre(image));
    }

    @Test
    public void aFileThatIsNoGifGivesNoDrawable() throws IOException {
        // newFile creates an empty file, so only its .gif suffix looks like a GIF.
        File fake = tmp.newFile("fake.gif");
        assertNull(GifManager.getInstance().loadDrawable(fake.getPath()));
    }
}
