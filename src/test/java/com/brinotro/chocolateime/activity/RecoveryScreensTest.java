/*
 * Reaches the recovery settings from the settings hub and checks two clearing actions. Restoring
 * the defaults removes a file placed in the app's files directory, and clearing the selected GIF
 * row empties the recent GIF list. Both actions are confirmed through the dialog's positive
 * button, then the main looper runs for 1000 ms so the deletion can finish.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brinotro.chocolateime.RecentSymbols;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecoveryScreensTest {

    private static RecoverySettingsActivity recovery() {
        return Screens.click(Screens.hub(), R.id.bt_recovery_default_settings, RecoverySettingsActivity.class);
    }

    @Test
    public void restoringTheDefaultsDeletesTheAppsData() throws Exception {
        RecoverySettingsActivity activity = recovery();
        File saved = new File(activity.getFilesDir(), "userdata.dat");
        // A file created just before the restore means its absence afterwards can only come from
        // the restore.
        saved.createNewFile();
        activity.findViewById(R.id.bt_restore_default_setting).performClick();
        Screens.dialogButton(R.id.positiveButton);
        Screens.idle(1000);
        assertFalse(saved.exists());
    }

    @Test
    public void clearingTheGifRowEmptiesTheRecentGifs() {
        RecentSymbols recent = RecentSymbols.getInstance();
        // Recording one GIF key gives the clear something to remove.
        recent.recordUsage(recent.buildKey("gif/1.gif", RecentSymbols.TYPE_GIF));
        ClearUserDataAndCache activity = Screens.click(recovery(), R.id.bt_clear_user_data, ClearUserDataAndCache.class);
        ListView list = (ListView) activity.findViewById(R.id.list_clear_user_data);
        // The GIF row is the eighth.
        list.performItemClick(list.getChildAt(7), 7, 7);
        // Selecting the row is what enables the clear button, so the test checks it before
        // clicking.
        assertTrue(activity.findViewById(R.id.clear_selected_user_data).isEnabled());
        activity.findViewById(R.id.clear_selected_user_data).performClick();
        Screens.dialogButton(R.id.positiveButton);
        Screens.idle(1000);
        // Zero GIF keys remaining shows the recorded entry was removed.
        assertEquals(0, recent.getKeysOfType(RecentSymbols.TYPE_GIF).size());
    }
}
