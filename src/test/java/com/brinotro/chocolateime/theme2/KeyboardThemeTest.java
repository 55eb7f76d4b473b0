/*
 * Applies keyboard themes through the app's own code paths and checks the static values that
 * KeyboardTheme exposes and the typefaces that ChocolateIME hands to the keys. The first test
 * selects the built-in theme by id and applies it through ThemeManager. The second writes a theme
 * package zip where CustomThemeEntity looks for it, and applies it through the entity, which works
 * on another thread and reports through a callback. Only after that does it apply the theme
 * through ThemeManager. asset copies a bundled file so the packaged font can be compared byte for
 * byte once unpacked.
 */
package com.brinotro.chocolateime.theme2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the keyboard reads from KeyboardTheme and ChocolateIME once a theme is applied. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Casting the application reaches the ChocolateIME typeface getters checked below.
     */
    private final ChocolateIME ime = (ChocolateIME) app;

    private static byte[] asset(String name) throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB chunks until read returns -1; a chunk may be shorter than the buffer, so only
        // n bytes are written each time.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void theDefaultThemeGivesTheKeysItsColourAndTheBundledFont() {
        // Stores the built-in id with the current time as its stamp; applyTheme(true) then loads
        // whatever the settings name.
        AppSettings.setKeyboardTheme(ThemeManager.BuiltInThemeIds.OCTOPUS_ID, System.currentTimeMillis());
        new ThemeManager(app).applyTheme(true);

        assertTrue(KeyboardTheme.getInstance() instanceof DefaultTheme);
        assertFalse(ThemeManager.isCustomTheme());
        assertEquals(app.getResources().getColor(R.color.key_text_color_for_silver_background),
                KeyboardTheme.keyTextColor);
        // With the built-in theme, the key typeface is the very object returned as the default.
        assertSame(ime.getTypefaceOrDefault(true, true), ime.getKeyTypeface(true));
    }

    /** A downloaded package holds CustomTheme/prefs.ini and the files it names. */
    @Test
    public void aDownloadedThemesValuesAndFontReachTheKeys() throws Exception {
        byte[] font = asset("font/tutorial_font.ttf");
        CustomThemeEntity theme = new CustomThemeEntity("海蓝", "sea_blue", false, null);
        // The file name decides where the package is looked up under THEME_PACKAGE_PATH.
        theme.setFileName("sea_blue.octh");
        File pkg = new File(CustomThemeEntity.THEME_PACKAGE_PATH, theme.getFileName());
        // The package folder may not exist yet in a fresh test environment.
        pkg.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
        zip.putNextEntry(new ZipEntry("CustomTheme/prefs.ini"));
        // The ini turns the font on and sets only the key text colour; no other key colour is
        // given.
        zip.write(("[info]\nVERSION=2\n[config]\nFONT_ENABLE=1\n"
                + "[keyboard]\nKEY_TEXT_COLOR=#FF112233\n").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("CustomTheme/custom_font.ttf"));
        zip.write(font);
        zip.close();

        // A one-element array lets the anonymous callback hand its code back; -1 means no callback
        // ran.
        final int[] result = { -1 };
        // applyTheme returns the worker thread, which is joined for up to ten seconds; the main
        // looper is idled after that so that a callback posted there has run before the code is
        // read.
        theme.applyTheme(new ResultCallback() {
            @Override
            public void onResult(int code, AppException exception) {
                result[0] = code;
            }
        }).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Code 0 is success, and applying has stored the theme's signature in the settings.
        assertEquals(0, result[0]);
        assertEquals("sea_blue", AppSettings.getKeyboardThemeSignature());

        new ThemeManager(app).applyTheme(true);
        // The packaged theme is now served by ThemeLoader instead of DefaultTheme.
        assertTrue(KeyboardTheme.getInstance() instanceof ThemeLoader);
        assertTrue(ThemeManager.isCustomTheme());
        assertEquals(0xFF112233, KeyboardTheme.keyTextColor);
        // Keys without a colour of their own take the key text colour.
        assertEquals(0xFF112233, KeyboardTheme.functionKeyTextColor);
        assertTrue(KeyboardTheme.hasCustomKeyFont());
        // customFontEn points at the unpacked font file, whose bytes equal the asset packed into
        // the zip.
        assertArrayEquals(font, Files.readAllBytes(new File(KeyboardTheme.customFontEn).toPath()));
        // The key typeface is now the custom one built from that font, not the default.
        assertNotSame(ime.getTypefaceOrDefault(true, true), ime.getKeyTypeface(true));
        assertSame(ime.getCustomTypeface(true, false, false), ime.getKeyTypeface(true));
    }
}
