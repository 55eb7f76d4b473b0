/*
 * Robolectric tests for geek mode, started as the keyboard's toolbar starts it, with a new-task
 * intent. subScreen resets the usage flag, taps row 0 to turn geek mode on, then taps the given
 * row to open a settings sub screen. The tests drive that sub screen's switches and seek bars, or
 * its file-browser result, and read the outcome from GeekActivity.GeekModeConfig. AppSettings
 * caches values for the process, so tearDown restores the defaults after each test.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GeekScreensTest {

    /** The settings keep cached copies that outlive a test; the defaults go back in. */
    @After
    public void tearDown() {
        AppSettings.resetToDefaults();
    }

    /** The geek mode hub as the keyboard's toolbar starts it, from the input service. */
    private static GeekActivity geek() {
        Application app = RuntimeEnvironment.getApplication();
        // The new-task flag matches a start from a non-activity context, as from the input
        // service.
        Intent intent = new Intent(app, GeekActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GeekActivity activity = Robolectric.buildActivity(GeekActivity.class, intent).setup().get();
        Screens.idle(0);
        return activity;
    }

    private static void tapRow(GeekActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.list_geek_mode);
        // Clicks the visible child at that row, passing the row as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Turns geek mode on and opens the sub screen of the given row. */
    private static GeekModeSpecialSettingsActivity subScreen(int row) {
        // With the flag off first, the tap on row 0 turns geek mode on rather than toggling it
        // off.
        AppSettings.setGeekModeUseStatus(false);
        GeekActivity activity = geek();
        tapRow(activity, 0);
        assertTrue(GeekActivity.GeekModeConfig.isGeekModeEnabled());
        tapRow(activity, row);
        return Screens.next(activity, GeekModeSpecialSettingsActivity.class);
    }

    @Test
    public void theKeyboardPageHidesTheZeroKeyAndSizesTheKeyFont() {
        GeekModeSpecialSettingsActivity keyboard = subScreen(2);
        keyboard.findViewById(R.id.rel_geek_mode_hide_0_key).performClick();
        assertTrue(GeekActivity.GeekModeConfig.isHide0Key());
        // Dragging to the far end of the bar must give the largest font size, 26.
        Screens.drag(keyboard.fontSizeSeekBar, 1f);
        assertEquals(26, GeekActivity.GeekModeConfig.getKeyboardFontSize());
    }

    @Test
    public void theCloudBarsSetTheCloudWordsSpeedAndPinyinLength() {
        GeekModeSpecialSettingsActivity general = subScreen(1);
        // The slow end of the cloud speed bar is 1500, and the far end of the pinyin length bar is
        // 12.
        Screens.drag(general.cloudSpeedSeekBar, 0f);
        assertEquals(1500, GeekActivity.GeekModeConfig.getCloudTriggerSpeed());
        Screens.drag(general.pinyinLengthSeekBar, 1f);
        assertEquals(12, GeekActivity.GeekModeConfig.getCloudPinyinLength());
    }

    @Test
    public void anEmojiPackagePickedInTheFileBrowserIsLoaded() throws Exception {
        GeekModeSpecialSettingsActivity general = subScreen(1);
        general.findViewById(R.id.rel_geek_mode_emoji_load).performClick();
        // The dialog's "load" button.
        Screens.dialogButton(R.id.positiveButton);
        Intent browse = shadowOf(general).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowseActivity.class.getName(), browse.getComponent().getClassName());

        File pack = new File(general.getCacheDir(), "emoji.em");
        // Writes a zip with one entry holding the first four bytes of the PNG signature, which is
        // enough to be picked up as a package.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("1f604.png"));
            zip.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        // Delivers the browser's result as if a file had been chosen, with its path under
        // "fileName".
        shadowOf(general).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra("fileName", pack.getPath()));
        // The package loads on its own thread, which reports through a toast.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            Screens.idle(0);
        }
        assertTrue(EmojiManager.isEmojiPackageAvailable());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载Emoji表情包成功"));

        // The package list is cached for the process: the next tests start without it.
        FileUtils.deleteRecursively(general.getFilesDir());
        EmojiManager.getInstance().init();
    }
}
