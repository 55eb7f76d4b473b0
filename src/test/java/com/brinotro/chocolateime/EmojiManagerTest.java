/*
 * Robolectric tests of the shared EmojiManager instance, on which init runs before each test. One
 * test builds zip packages of PNG entries in a temporary folder and loads them through
 * loadEmojiPackage, then checks what the panel offers. The listener's status comes back through a
 * one-slot queue. The other test checks how emoji strings are normalized, displayed and
 * recognized.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.util2.ColorChangeListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    private static final String GRIN = "\uD83D\uDE00";
    private static final String BEAM = "\uD83D\uDE01";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final EmojiManager emoji = EmojiManager.getInstance();

    @Before
    public void setUp() {
        emoji.init();
    }

    /** An emoji package: a zip of PNGs named by code point, as the user picks it. */
    private File pack(String name, String... entries) throws IOException {
        // Each entry gets a blank 6x4 PNG, which is why the drawable's intrinsic width is asserted
        // as 6.
        File file = new File(tmp.getRoot(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB), "png", out);
            out.closeEntry();
        }
        out.close();
        return file;
    }

    private int load(File file) throws InterruptedException {
        final BlockingQueue<Integer> result = new ArrayBlockingQueue<Integer>(1);
        emoji.loadEmojiPackage(file.getPath(), new ColorChangeListener() {
            @Override
            public void onColorChanged(int status) {
                // The listener may be called off the test thread, so the queue hands the status
                // across.
                result.add(status);
            }
        });
        // Waits up to 10 s; on timeout poll returns null, and unboxing it to int throws, failing
        // the test.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aLoadedPackageGivesThePanelItsImagesAndOnlyTheEmojiItCanShow() throws Exception {
        // Without a package the panel shows the catalogue as text.
        assertFalse(EmojiManager.isEmojiPackageAvailable());
        assertEquals(GRIN, emoji.getEmojis(1)[0]);
        assertTrue(emoji.getEmojis(1).length > 1);

        assertEquals(0, load(pack("pack.em", "1f600.png")));

        assertTrue(EmojiManager.isEmojiPackageAvailable());
        Drawable image = emoji.getEmojiDrawable(GRIN);
        assertEquals(6, image.getIntrinsicWidth());
        assertNull(emoji.getEmojiDrawable(BEAM));
        // After the load, page 1 lists only the emoji that has an image in the package, the one
        // named 1f600.png.
        assertArrayEquals(new String[] { GRIN }, emoji.getEmojis(1));

        // A file with no image in it fails and leaves the loaded package as it was.
        assertEquals(2, load(pack("bad.em")));
        assertTrue(EmojiManager.isEmojiPackageAvailable());
        assertArrayEquals(new String[] { GRIN }, emoji.getEmojis(1));
        // Status 2 is what a failed load reports here, both for a zip with no entries and for a
        // file that does not exist.
        assertEquals(2, load(new File(tmp.getRoot(), "missing.em")));
    }

    @Test
    public void emojiAreKeptWithoutTheVariationSelectorAndShownWithIt() {
        // The variation selector is dropped when stored, and the hex and underscore-joined forms
        // become the code points they name. Text that is not one whole emoji gives null, including
        // a lone half of the joined pair.
        assertEquals("\u2764", emoji.normalizeEmoji("\u2764\uFE0F"));
        assertEquals(GRIN, emoji.normalizeEmoji("0x1F600"));
        assertEquals("\uD83C\uDDE8\uD83C\uDDF3", emoji.normalizeEmoji("1f1e8_1f1f3"));
        assertNull(emoji.normalizeEmoji("abc"));
        assertNull(emoji.normalizeEmoji("\uD83C\uDDE8"));
        // toDisplayText adds the selector back to the character normalizeEmoji stripped it from;
        // GRIN comes back unchanged.
        assertEquals("\u2764\uFE0F", emoji.toDisplayText("\u2764").toString());
        assertEquals(GRIN, emoji.toDisplayText(GRIN).toString());
        assertTrue(emoji.isEmoji("1\uFE0F\u20E3"));
        assertTrue(emoji.isEmoji("\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"));
        assertFalse(emoji.isEmoji(GRIN + "a"));
    }
}
