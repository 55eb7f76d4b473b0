/*
 * Robolectric tests for the engineering screen, always reached the way a user reaches it: the
 * settings hub's engineering row is clicked, the intent it starts is captured, and the screen is
 * built from that intent. One test follows the heap-dump flow from the confirm dialog through the
 * progress dialog to the result dialog. That flow spans a delayed start, a worker thread and a
 * result posted back to the main looper. The other tests check a row hidden in this build and the
 * push switch, which reads the shared PushManager singleton.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.update.PushManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EngineeringModeActivityTest {

    /** Opens the screen from the settings hub's engineering row, which the 8-second hold unlocks. */
    static EngineeringModeActivity openFromTheHub() {
        // Sets the unlocked state directly before the hub is built, rather than performing the
        // hold.
        AppSettings.setEngineeringModeStatus(true);
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.bt_engineering_mode).performClick();
        // Pops the intent the click recorded; the class-name check fails fast if the row started
        // some other screen, before that intent is used to build the activity.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(EngineeringModeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EngineeringModeActivity.class, intent).setup().get();
    }

    /**
     * Reads the dialog's message as the text of the first child of its container; a body whose
     * first child is not a TextView throws ClassCastException here.
     */
    private static String bodyText(Dialog dialog) {
        ViewGroup body = (ViewGroup) dialog.findViewById(R.id.dialog_container);
        return ((TextView) body.getChildAt(0)).getText().toString();
    }

    @Test
    public void aConfirmedHeapDumpShowsWhereItWasSaved() throws Exception {
        EngineeringModeActivity activity = openFromTheHub();
        activity.findViewById(R.id.rel_general_hprof_file).performClick();
        // The latest dialog at this point is the confirm dialog; its positive button replaces it
        // with the progress dialog read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hprof_file_generaling),
                ((TextView) progress.findViewById(R.id.dialog_title)).getText().toString());

        // The dump starts a second later on a worker thread, which posts its result back.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds, idling the main looper each
        // time so the worker's posted result can run. It stops as soon as a new dialog replaces
        // the progress one. A timeout is caught by assertNotSame below.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertNotSame(progress, result);
        assertFalse(progress.isShowing());
        // The message must carry the save-location prefix and end in the file name, so it reads
        // like "<prefix>…/x.hprof".
        assertTrue(bodyText(result).startsWith(activity.getString(R.string.hprof_file_save_at)));
        assertTrue(bodyText(result).endsWith(".hprof"));
        result.findViewById(R.id.positiveButton).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void theShopHostItemIsHiddenInThisReleaseBuild() {
        EngineeringModeActivity activity = openFromTheHub();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_set_lair_host).getVisibility());
    }

    @Test
    public void thePushItemEnablesPushOverThePushService() {
        EngineeringModeActivity activity = openFromTheHub();
        SettingsItemView push = (SettingsItemView) activity.findViewById(R.id.rel_enable_push_message);
        // The app registered at its start; the push service has no server here, so it failed.
        assertFalse(push.isChecked());
        push.performClick();
        // Runs the work the click posted to the main thread before the registration state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushManager.getInstance(null).isRegistered());
        assertTrue(push.isChecked());
    }
}
