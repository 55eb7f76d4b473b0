/*
 * Checks the screen that lists the usage collector's log files and shows one decrypted. Each test
 * writes a params log through UsrExpCollector, opens the activity and taps its first text view,
 * which brings up a dialog of file names. The first test picks the new log and checks that the
 * text shows its name and decrypted content and that a "_dec" copy is written. The second test
 * recreates the activity while the dialog is open and checks that the list and the text view still
 * work.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UsrExpCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DecryptActivityTest {

    /**
     * The collector keeps its open log file in a static field, which an earlier test in this JVM
     * may have left in that test's own cache folder; a device has one cache folder.
     */
    static void startNewCollectorFile() throws Exception {
        // The field is private, so it is reached by reflection; the target is null because the
        // field is static.
        Field current = UsrExpCollector.class.getDeclaredField("currentFile");
        current.setAccessible(true);
        current.set(null, null);
    }

    @Test
    public void aChosenUsageLogIsShownDecrypted() throws Exception {
        // Done before any report, so the log is written to this test's cache folder.
        startNewCollectorFile();
        // The usage log of a user in the experience plan, as the keyboard's size popup reports it.
        AppSettings.setUserExpImprovePlans(true);
        // reportParams reads this preference; the later check for "params\theight=42" depends on
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("offset", 0).edit()
                .putInt("height", 42).commit();
        UsrExpCollector.reportParams();
        // flushToFile returns a path, but the dialog lists bare file names, so only the name is
        // kept.
        String log = new File(UsrExpCollector.flushToFile()).getName();

        DecryptActivity activity = Robolectric.buildActivity(DecryptActivity.class).setup().get();
        // The layout root is the content view's first child, and the text view that opens the file
        // list sits three first-children below it.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
        text.performClick();
        // Lets the dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The new log is expected at position 0 of the dialog's list.
        assertEquals(log, list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(0);

        assertTrue(text.getText().toString().startsWith(log));
        assertTrue(text.getText().toString().contains("params\theight=42"));
        // Picking a file also saves its decrypted copy under the same name plus "_dec" in the
        // collector's cache folder.
        assertTrue(new File(UsrExpCollector.getCacheDir(), log + "_dec").exists());
    }

    @Test
    public void theFileListOutlivesARotation() throws Exception {
        startNewCollectorFile();
        AppSettings.setUserExpImprovePlans(true);
        UsrExpCollector.reportParams();
        String log = new File(UsrExpCollector.flushToFile()).getName();

        // The controller is kept so the activity can be recreated later.
        ActivityController<DecryptActivity> controller = Robolectric.buildActivity(DecryptActivity.class).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and rebuilds the activity as a configuration change would; the file list must
        // still be the latest dialog.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(log, list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(0);
        // The recreated activity is a new instance, so the text view is looked up again through
        // controller.get().
        root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith(log));
    }
}
