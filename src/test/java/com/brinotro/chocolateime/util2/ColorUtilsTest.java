package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A theme's colours go through IniWriter into prefs.ini and come back through IniReader. */
    @Test
    public void coloursWrittenToAThemeFileReadBackUnchanged() throws IOException {
        String path = new File(tmp.getRoot(), "prefs.ini").getPath();
        new IniWriter().putColor("keyboard", "KEY_TEXT_COLOR", 0x80123456)
                .putArgb("keyboard", "MASK", 0x1FF, 1, 2, 3)
                .save(path);
        IniReader reader = new IniReader(path);
        assertEquals(0x80123456, reader.getColor("keyboard", "KEY_TEXT_COLOR", 0));
        assertEquals(0xFF010203, reader.getColor("keyboard", "MASK", 0));
    }

    /** The colours the theme exporter derives from the key text and the backgrounds. */
    @Test
    public void derivedColoursFollowTheExportersRules() {
        assertEquals(0x7F123456, ColorUtils.withAlpha(0xFF123456, 127));
        assertEquals(0xFF123456, ColorUtils.withAlpha(0x00123456, 300));
        assertEquals(0x00123456, ColorUtils.withAlpha(0xFF123456, -1));

        // A fifth of the way to white, or to black; alpha stays.
        assertEquals(0x80333333, ColorUtils.shiftBrightness(0x80000000, true));
        assertEquals(0xFFCCCCCC, ColorUtils.shiftBrightness(0xFFFFFFFF, false));

        assertEquals(0x80402010, ColorUtils.mixColors(0xFF804020, 0x01000000));

        // Green counts far more than blue.
        assertTrue(ColorUtils.isNotBrighterThan(0xFF0000FF, 0xFF00FF00));
        assertFalse(ColorUtils.isNotBrighterThan(0xFF00FF00, 0xFF0000FF));
        assertTrue(ColorUtils.isNotBrighterThan(0xFF808080, 0x00808080));
    }
}
