/*
 * Drives the symbol-editing path end to end under Robolectric. The input settings screen's symbol
 * row starts SettingSymbolEditActivity. Its English row starts SymbolEditActivity with FILE_EN as
 * the data type, and saving there changes what getEnSymbols returns. setUp fills ChocolateIME's
 * static context and inflater before any activity is built, and tearDown clears the cached symbol
 * files.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingSymbolEditActivityTest {

    @Before
    public void setUp() {
        // The activities read ChocolateIME.appContext and layoutInflater statically, so both must
        // be set before any buildActivity call.
        Context context = RuntimeEnvironment.getApplication();
        ChocolateIME.appContext = context;
        ChocolateIME.layoutInflater = LayoutInflater.from(context);
    }

    /** The edited lists are cached for the process: the next tests start from the defaults. */
    @After
    public void tearDown() {
        SymbolEditActivity.clearSymbolFiles();
    }

    /**
     * Native graphics mode makes the background drawable really render pixels, which the
     * plain-background check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensFromTheInputSettingsAndItsEnglishRowEditsTheSymbolsTheKeyboardReads() {
        InputSettingsActivity input = Robolectric.buildActivity(InputSettingsActivity.class).setup().get();
        input.findViewById(R.id.rel_9key_symbol_edit).performClick();
        Intent intent = shadowOf(input).getNextStartedActivity();
        SettingSymbolEditActivity activity = Robolectric.buildActivity(SettingSymbolEditActivity.class, intent)
                .setup().get();

        activity.findViewById(R.id.rel_symbol_edit_en).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SymbolEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(SymbolEditActivity.FILE_EN, edit.getStringExtra(SymbolEditActivity.EXTRA_DATA_TYPE));

        SymbolEditActivity editor = Robolectric.buildActivity(SymbolEditActivity.class, edit).setup().get();
        // The labels of its buttons (删除, 换行, 默认) stand on a plain background.
        Drawable background = editor.findViewById(R.id.text_symbol_edit_default).getBackground();
        // The background is drawn into a 60 by 20 bitmap and compared with one filled entirely
        // with its top-left pixel. sameAs holds only if every pixel matches, so any border,
        // gradient or pattern fails the check.
        Bitmap picture = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, 60, 20);
        background.draw(new Canvas(picture));
        Bitmap plain = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        plain.eraseColor(picture.getPixel(0, 0));
        assertTrue(picture.sameAs(plain));
        // The text has an empty line between "@" and "#", yet the expected list has two entries,
        // so saving drops blank lines instead of storing an empty symbol.
        editor.editText.setText("@\n\n#");
        editor.findViewById(R.id.text_symbol_edit_ok).performClick();
        // Tapping OK must both finish the editor and store the new list.
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("@", "#"), SymbolEditActivity.getEnSymbols());
    }
}
