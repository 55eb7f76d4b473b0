/*
 * Round-trips scene words through the engineering-mode export and import. A word file is written
 * under the scene cache and exported to a zip, then overwritten and restored by importing that zip
 * through the file browser. Since the work ends by closing the screen, the tests poll isFinishing
 * while running the main looper. A second test hands the import a zip path that is not one of its
 * exports and expects a toast, with the screen kept open.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SceneImportExportActivityTest {

    /**
     * Clicks the scene row in engineering mode, checks that the started intent targets
     * SceneImportExportActivity, and builds the screen from that intent.
     */
    private static SceneImportExportActivity openFromEngineeringMode() {
        EngineeringModeActivity engineering = EngineeringModeActivityTest.openFromTheHub();
        engineering.findViewById(R.id.rel_scene_import_export).performClick();
        Intent intent = shadowOf(engineering).getNextStartedActivity();
        assertEquals(SceneImportExportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SceneImportExportActivity.class, intent).setup().get();
    }

    /** The steps run on worker threads that post back to the screen's handler. */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about ten seconds, running pending main-thread messages
        // each round so that posted results get handled. The assert after the loop fails if the
        // screen never started finishing.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sceneWordsExportToAZipThatTheImportRestores() throws Exception {
        File words = new File(StoragePaths.getSceneCacheDir(), "files/SceneWord/1_2.file");
        words.getParentFile().mkdirs();
        // Known contents let the final check prove that the import restored this exact text.
        FileUtils.writeStringToFile(words.getPath(), "咖啡\t1");

        SceneImportExportActivity activity = openFromEngineeringMode();
        activity.findViewById(R.id.rel_scene_export).performClick();
        // Confirming the dialog starts the export.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntilFinishing(activity);
        // exportPath names the zip that the export wrote.
        File zip = new File(SceneImportExportActivity.exportPath);
        String pkg = activity.getPackageName();
        ZipFile archive = new ZipFile(zip);
        // The zip entry is the package name followed by the file's path under the scene cache
        // directory.
        assertTrue(archive.getEntry(pkg + "/files/SceneWord/1_2.file") != null);
        archive.close();

        // The words change; importing the export brings them back.
        FileUtils.writeStringToFile(words.getPath(), "changed");
        activity = openFromEngineeringMode();
        activity.findViewById(R.id.rel_scene_import).performClick();
        // The import asks for a file with startActivityForResult. FileBrowseActivity is run with
        // that same intent to pick the zip.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileBrowseActivity browser = Robolectric.buildActivity(FileBrowseActivity.class, pick).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.list_file_browse);
        // The row is found from the zip's position in the browser's files list, so the list's
        // order does not matter.
        int row = browser.files.indexOf(zip);
        list.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Handing the browser's result intent back to the import screen completes the pick.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        waitUntilFinishing(activity);
        // trim allows for trailing whitespace in the text read back.
        assertEquals("咖啡\t1", FileUtils.readFile(words.getPath()).trim());
    }

    @Test
    public void aPickedFileThatIsNoExportOfThisAppIsRefused() {
        SceneImportExportActivity activity = openFromEngineeringMode();
        activity.findViewById(R.id.rel_scene_import).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("fileName", "/sdcard/photos.zip"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.import_file_invalid), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen open instead of finishing it.
        assertFalse(activity.isFinishing());
    }
}
