/*
 * Covers the update screens. One test turns automatic downloads off from the update screen, and
 * another opens the version history. A third receives an update found by AppUpdater and shows it
 * in its own dialog activity. The last checks that the low-version warning closes on OK.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.update.UpdateHintDialogActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {

    /**
     * Reaches the update screen through the settings hub's check-update button.
     */
    private static HotwordUpdateActivity updates() {
        return Screens.click(Screens.hub(), R.id.bt_check_update_setting, HotwordUpdateActivity.class);
    }

    @Test
    public void turningAutoUpdateOffStopsTheKeyboardsDownloads() {
        HotwordUpdateActivity activity = updates();
        // Automatic downloads start enabled, so the click below is what turns them off.
        assertTrue(LatinIME.isAutoDownloadEnabled());
        activity.findViewById(R.id.bt_auto_update_hotword).performClick();
        assertFalse(LatinIME.isAutoDownloadEnabled());
    }

    @Test
    public void theVersionHistoryShowsTheReleaseNotes() {
        VersionHistroyActivity history = Screens.click(updates(), R.id.bt_version_histroy, VersionHistroyActivity.class);
        String notes = ((TextView) history.findViewById(R.id.version_title)).getText().toString();
        // The notes text is passed as the failure message, so a mismatch shows what was displayed.
        assertTrue(notes, notes.startsWith("V1.0"));
    }

    @Test
    public void anUpdateFoundOutsideTheScreensIsOfferedInItsOwnDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> info = new HashMap<String, String>();
        // The hint reads the version name, version code and change log from this map.
        info.put("version_name", "2.0");
        info.put("version_code", "2");
        info.put("change_log", "Faster pinyin");
        AppUpdater.getInstance(app).launchUpdateHint(info);
        // launchUpdateHint starts the dialog activity, and its intent is taken from the
        // application's started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The dialog activity is built from that intent, so it gets the update details passed in
        // it.
        Robolectric.buildActivity(UpdateHintDialogActivity.class, intent).setup();
        Screens.idle(200);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Offering the update raises the stored alarm count from its default of 0 to 1.
        assertEquals(1, AppSettings.getIntWithDefault("update_version_alarm_count", 0));
    }

    @Test
    public void theLowVersionWarningClosesOnOk() {
        LowVersionApiActivity activity = Robolectric.buildActivity(LowVersionApiActivity.class).setup().get();
        Screens.idle(200);
        // The OK button of the warning's dialog must also finish the activity.
        Screens.dialogButton(R.id.positiveButton);
        assertTrue(activity.isFinishing());
    }
}
