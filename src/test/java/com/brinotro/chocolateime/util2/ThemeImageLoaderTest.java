/*
 * Exercises the shared ThemeImageLoader on PNG files written to a temporary folder. display sets a
 * placeholder first and loads the image off the main thread, so awaitChange idles the main looper
 * until the view's drawable changes or ten seconds pass. The first test checks that a local
 * theme's thumbnail replaces the placeholder at its full size and without a colour filter. The
 * second checks that a banner displayed with the last flag false gets a colour filter.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThemeImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ThemeImageLoader loader = ThemeImageLoader.getInstance(RuntimeEnvironment.getApplication());

    private String image(String name, int width, int height) throws IOException {
        File file = new File(tmp.getRoot(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Runs the main thread until the view shows something else than now, for ten seconds at most. */
    private static Drawable awaitChange(ImageView view) throws InterruptedException {
        Drawable before = view.getDrawable();
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 10000;) {
            shadowOf(Looper.getMainLooper()).idle();
            // Compared by identity: any new drawable object counts as a change.
            if (view.getDrawable() != before) {
                break;
            }
            Thread.sleep(20);
        }
        // After ten seconds without a change this returns the drawable still shown, and the
        // caller's assertions then fail.
        return view.getDrawable();
    }

    /** A theme found on the sdcard shows its thumbnail file in the theme list. */
    @Test
    public void aLocalThemeShowsItsThumbnailFileAfterThePlaceholder() throws Exception {
        CustomThemeEntity theme = new CustomThemeEntity("本地", "local_thumb", false, image("thumb.png", 54, 30));
        theme.setSize(1);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        loader.display(view, theme);
        // Right after display, before the looper runs, the view shows the placeholder resource.
        assertEquals(R.drawable.theme_icon_placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());

        BitmapDrawable shown = (BitmapDrawable) awaitChange(view);
        // The decoded bitmap keeps the file's 54 by 30 pixels.
        assertEquals(54, shown.getBitmap().getWidth());
        assertEquals(30, shown.getBitmap().getHeight());
        assertNull(shown.getColorFilter());
    }

    /** A finished lottery's banner is shown grey. */
    @Test
    public void aBannerShownWithoutAnimationIsGrey() throws Exception {
        ImageView banner = new ImageView(RuntimeEnvironment.getApplication());
        // The third argument is the drawable shown until the file has loaded.
        loader.display(banner, image("banner.png", 20, 10), R.drawable.lair_lottery_default_image, false);
        assertNotNull(awaitChange(banner).getColorFilter());
    }
}
