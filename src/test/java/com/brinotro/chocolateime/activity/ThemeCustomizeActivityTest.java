/*
 * Walks ThemeCustomizeActivity as the custom tab's create icon starts it: background, key style,
 * key text, then done. The first test writes a PNG to a temporary folder and feeds it through the
 * gallery pick and CropActivity, handing each result back to the editor. It then checks that the
 * theme saved under the returned signature is custom and applied. The second test checks that the
 * background mask colour and its thumb position survive a trip to the next step and back. waitFor
 * comes from ThemeScreensTest and idles the main looper while it waits.
 */
package com.brinotro.chocolateime.activity;

import static com.brinotro.chocolateime.activity.ThemeScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.imagecrop.CropActivity;
import com.brinotro.chocolateime.theme.ThemeManager;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeLoader;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.ColorPickerBar;
import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The theme editor as the custom tab opens it: a picture, a key shape, then the new theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCustomizeActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aThemeMadeFromAPictureIsSavedAndApplied() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = tmp.newFile("picture.png");
        // A real PNG file is written so the crop screen has a file it can decode from a file URI.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        image.getGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(image, "png", picture);

        // The custom tab's create icon opens the editor.
        Intent tab = new Intent().putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_CUSTOM);
        ThemeSelectionActivity themes = Robolectric.buildActivity(ThemeSelectionActivity.class, tab).setup().get();
        themes.findViewById(R.id.theme_custom_create_icon).performClick();
        // The editor is started for a result, so the next started-for-result record carries its
        // intent.
        ShadowActivity.IntentForResult open = shadowOf(themes).getNextStartedActivityForResult();
        ThemeCustomizeActivity activity = Robolectric.buildActivity(ThemeCustomizeActivity.class, open.intent).setup().get();

        // Background: a picture from the gallery, cropped.
        final GridView backgrounds = (GridView) activity.findViewById(R.id.customize_bg_grid);
        // The wait lasts until the grid has more than two entries. Position 1 starts the gallery
        // pick, as the ACTION_PICK assertion confirms.
        waitFor(() -> backgrounds.getAdapter().getCount() > 2);
        backgrounds.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult returns the picked file's URI as the gallery would, and the editor answers
        // by starting the crop screen for a result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Save takes effect once the picture is laid out.
        waitFor(() -> {
            cropper.findViewById(R.id.rel_geek_crop_save).performClick();
            return cropper.isFinishing();
        });
        // The cropper's own result intent becomes the crop result the editor receives.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // Key style: the round keys.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        // Each action-bar step change is followed by an idle so the next step's views exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final GridView shapes = (GridView) activity.findViewById(R.id.customize_key_style_bg_grid);
        waitFor(() -> shapes.getAdapter().getCount() == 3);
        // Position 2 is the last of the three loaded shapes.
        shapes.performItemClick(null, 2, 2);

        // Key text, then done.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.actionbar_right_container).performClick();
        // The third tap completes the key text step. The editor finishes asynchronously, so its
        // finishing is awaited.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new theme's signature comes back in the "theme.signature" extra. It must match both
        // the stored record and the saved keyboard theme setting.
        String signature = shadowOf(activity).getResultIntent().getStringExtra("theme.signature");
        CustomThemeEntity saved = ThemeManager.findBySignature(signature);
        assertNotNull(saved);
        assertTrue(saved.isCustom);
        assertEquals(signature, AppSettings.getKeyboardThemeSignature());
        assertTrue(KeyboardTheme.getInstance() instanceof ThemeLoader);
        // The ThemeManager in the theme package finds the stored record, while the one in theme2
        // reports whether the current theme is custom.
        assertTrue(com.brinotro.chocolateime.theme2.ThemeManager.isCustomTheme());
    }

    @Test
    public void aMaskPickedAtTheWhiteEndShowsItsThumbThereWhenTheStepIsOpenedAgain() {
        Intent tab = new Intent().putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_CUSTOM);
        ThemeSelectionActivity themes = Robolectric.buildActivity(ThemeSelectionActivity.class, tab).setup().get();
        themes.findViewById(R.id.theme_custom_create_icon).performClick();
        ThemeCustomizeActivity activity = Robolectric.buildActivity(ThemeCustomizeActivity.class,
                shadowOf(themes).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The mask bar's left end: white at half alpha.
        ColorPickerBar mask = (ColorPickerBar) activity.findViewById(R.id.customize_bg_mask_color_picker);
        long now = SystemClock.uptimeMillis();
        // A down and up at x = 0 picks the bar's left end.
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 10, 0));
        // 0x80FFFFFF is white with alpha 0x80, half of 0xFF.
        assertEquals(0x80FFFFFF, mask.getColor());

        // To the key style and back: the bar is built again from the picked mask.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns from the key style step to the background step, which rebuilds the bar, so
        // it is looked up again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        mask = (ColorPickerBar) activity.findViewById(R.id.customize_bg_mask_color_picker);
        assertEquals(0x80FFFFFF, mask.getColor());
        assertTrue(mask.getWidth() > 0);
        // thumbPosition is read by reflection. A value no greater than the left padding puts the
        // thumb at the bar's start, where the picked colour lies.
        float thumb = ReflectionHelpers.getField(mask, "thumbPosition");
        assertTrue("thumb at " + thumb + " of " + mask.getWidth(), thumb <= mask.getPaddingLeft());
    }
}
