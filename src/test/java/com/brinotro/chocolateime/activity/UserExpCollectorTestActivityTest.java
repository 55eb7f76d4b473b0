/*
 * Checks that the collector test screen's upload button shows the collector's cache file name and
 * its log in readable form, including a parameter saved just before.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserExpCollectorTestActivityTest {

    @Test
    public void uploadShowsTheCollectorsLogDecrypted() throws Exception {
        // Starts from a new collector file, set up the same way as the decrypt test does.
        DecryptActivityTest.startNewCollectorFile();
        AppSettings.setUserExpImprovePlans(true);
        // Saves "left" as 7 in the "offset" preferences, so the report has a known value to look
        // for in the log.
        RuntimeEnvironment.getApplication().getSharedPreferences("offset", 0).edit()
                .putInt("left", 7).commit();
        UsrExpCollector.reportParams();

        UserExpCollectorTestActivity activity =
                Robolectric.buildActivity(UserExpCollectorTestActivity.class).setup().get();
        activity.findViewById(R.id.test_upload).performClick();
        // The upload task runs the collector's timer now, whose broadcast the screen shows.
        for (int i = 0; i < 100 && activity.logView.getText().length() == 0; i++) {
            // The loop waits up to 100 times 20 ms, about two seconds, then lets the asserts
            // report what arrived.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.fileNameView.getText().toString().startsWith(UsrExpCollector.getCacheDir()));
        // The collector writes a parameter as "params", a tab, then key=value.
        assertTrue(activity.logView.getText().toString().contains("params\tleft=7"));
    }
}
