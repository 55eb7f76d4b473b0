/*
 * Runs the manual update check from the hotword update screen, with an update handed to
 * BDAutoUpdateSDK, and confirms the dialog. It then follows the download notification: ongoing
 * with the version in its title, then showing the failure text because nothing serves the file,
 * and finally removed when its content intent is sent. A second test checks that version strings
 * are compared as numbers. tearDown clears the update so that later tests see none.
 */
package com.brinotro.chocolateime.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @After
    public void tearDown() {
        BDAutoUpdateSDK.setUpdate(null);
    }

    @Test
    public void aFailedDownloadShowsInItsNotificationWhichATapClears() throws Exception {
        AppUpdateInfo update = new AppUpdateInfo();
        update.setAppSname("ChocolateIME");
        update.setAppVersionName("9.0");
        update.setAppVersionCode(900);
        update.setAppChangeLog("新版本");
        update.setAppSize(1 << 20);
        update.setAppUrl("http://update.example/ime/app_900.apk");
        BDAutoUpdateSDK.setUpdate(update);
        // 400 MB free where the app keeps its files.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 100000, 100000);
        // Each directory gets 100000 free blocks, which at Robolectric's 4096-byte block size is
        // about 400 MB, enough for the 1 MB package wherever the download goes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100000, 100000);

        HotwordUpdateActivity activity = Robolectric.buildActivity(HotwordUpdateActivity.class).setup().get();
        activity.findViewById(R.id.bt_manual_software_update).performClick();
        // The check answers through the main looper, and a second of looper time lets the update
        // dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Confirming the dialog starts the download and posts its notification.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification is looked up by this fixed id.
        Notification download = shadowOf(notifications).getNotification(65382);
        assertTrue(shadowOf(download).getContentTitle().toString().contains("9.0"));
        // FLAG_ONGOING_EVENT marks the notification as work in progress.
        assertTrue((download.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // No server answers here: the download fails, and its notification says so.
        String failed = activity.getString(R.string.download_fail);
        // Polls up to 250 times at 20 ms, about five seconds; each round fetches the notification
        // again, because an update replaces the stored object.
        for (int i = 0; i < 250 && !failed.equals(String.valueOf(shadowOf(download).getContentText())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            download = shadowOf(notifications).getNotification(65382);
        }
        assertEquals(failed, shadowOf(download).getContentText().toString());

        // A tap reaches CommonReceiver, which clears it once nothing downloads.
        download.contentIntent.send();
        // Idling runs the receiver that the pending intent was delivered to.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(65382));
    }

    @Test
    public void versionCodesAreComparedAsNumbers() {
        // As strings "9" sorts after "10"; compared as numbers, 10 is newer, and that is what the
        // method reports.
        assertTrue(AppUpdater.isVersionNewer("9", "10"));
        assertFalse(AppUpdater.isVersionNewer("10", "9"));
    }
}
