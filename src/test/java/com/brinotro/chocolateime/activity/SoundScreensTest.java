/*
 * Exercises the sound settings reached from the settings hub through the Screens helpers: the
 * volume seek bar, and the key-effect and key-music pickers in SoundSelectActivity2. The tests
 * read choices back through AppSettings and SoundManager. tearDown resets AppSettings because its
 * cached values outlive a test.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {

    /** The settings keep cached copies that outlive a test; the defaults go back in. */
    @After
    public void tearDown() {
        AppSettings.resetToDefaults();
    }

    private static SoundSettingActivity soundSettings() {
        // Screens.hub opens the settings hub, and Screens.click taps its sound row and returns the
        // SoundSettingActivity it started.
        return Screens.click(Screens.hub(), R.id.bt_sound_setting, SoundSettingActivity.class);
    }

    /** Taps the list row that shows the given name, once the list has loaded. */
    private static void tapRow(SoundSelectActivity2 picker, String name) throws Exception {
        ListView list = null;
        // Polls up to 400 times, sleeping 50 ms and idling briefly each time, until the list
        // exists and has child rows. After that it gives up and searches whatever is there.
        for (int i = 0; i < 400 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            Screens.idle(10);
            list = (ListView) picker.findViewById(R.id.sound_list);
        }
        // Only laid-out children are searched, so a row outside the visible part of the list is
        // not found, and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.sound_name);
            if (label != null && name.contentEquals(label.getText())) {
                // The tap goes to the row's centre in list coordinates as a down and up pair, so
                // the list's own touch handling picks the row.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // The long idle lets the pick's effects settle before the caller asserts.
                Screens.idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theVolumeBarSetsTheKeySoundVolume() {
        SoundSettingActivity activity = soundSettings();
        // Dragging to 5/7 of the bar gives volume 5, so the bar spans 0 to 7. Dragging to 0 turns
        // the sound off, not just the volume.
        Screens.drag(activity.volumeSeekBar, 5 / 7f);
        assertEquals(5, AppSettings.getKeyboardVolume());
        assertTrue(AppSettings.isSoundOn());
        Screens.drag(activity.volumeSeekBar, 0);
        assertFalse(AppSettings.isSoundOn());
    }

    @Test
    public void anEffectPickedFromTheSoundSettingsBecomesTheKeySound() throws Exception {
        SoundSettingActivity settings = soundSettings();
        SoundSelectActivity2 picker = Screens.click(settings, R.id.res_key_effect, SoundSelectActivity2.class);
        tapRow(picker, picker.getString(R.string.sound_effect_water_drop));
        assertEquals(picker.getString(R.string.sound_effect_water_drop), SoundManager.getCurrentEffect().getName());
    }

    @Test
    public void theBuiltInMusicPickedFromTheSoundSettingsPlaysOnTheKeys() throws Exception {
        // The music list syncs the user with the points server; a new user registers first.
        AppServer server = AppServer.start();
        try {
            SoundSettingActivity settings = soundSettings();
            // The account is deleted after the settings screen opens. requestLoginState's thread
            // is then joined for up to 20 seconds, so the picker starts with a newly registered
            // user.
            Account.deleteAccount();
            settings.requestLoginState((code, error, account) -> { }).join(20000);
            SoundSelectActivity2 picker = Screens.click(settings, R.id.res_key_music, SoundSelectActivity2.class);
            tapRow(picker, "致爱丽丝");
        } finally {
            // Stopping in finally keeps a failed tap from leaving the server running into the next
            // test.
            server.stop();
        }
        assertTrue(AppSettings.isMusicKeyboard());
        assertFalse(AppSettings.isKeyboardSoundEnabled());
        // The chosen music's score is checked by its first note, 76.
        assertEquals(76, (int) SoundManager.getCurrentMusic().getScore().get(0).get(0));
    }
}
