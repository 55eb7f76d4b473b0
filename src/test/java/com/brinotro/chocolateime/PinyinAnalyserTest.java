/*
 * Runs PinyinAnalyser over a word file on its background thread and checks the dialog it shows
 * when done and the log it writes. The engine must have its dictionaries loaded, be initialised,
 * set to zh_CN and put in keypad input before a run. Each test then polls, idling the main looper
 * so the thread's posted dialog appears, until a dialog shows or the attempts run out. The second
 * test runs twice on a missing file to see that each run still ends with the same dialog.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinyinAnalyserTest {

    /** The analyser leaves the engine in its one-key-per-character mode, which other tests don't expect. */
    @After
    public void tearDown() {
        Engine.getInstance().setNoSplitMode(false);
    }

    @Test
    public void aWordFileIsQueriedKeyByKeyAndTheResultsWritten() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dictionaries are loaded before the engine is initialised in the activity's files
        // directory; both initialize and setLanguage must report success.
        ChocolateIME.loadDictionaries(true);
        Engine engine = Engine.getInstance();
        assertTrue(engine.initialize(activity.getFilesDir().toString()));
        assertTrue(engine.setLanguage("zh_CN"));
        // The keypad input the analyser queries with, as the 9-key keyboard sets it.
        engine.setInputMode(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        PinyinAnalyser analyser = new PinyinAnalyser(activity, activity.getWindow().getDecorView(), 1080, 1920);
        // The ;-prefixed header line is followed by word/pinyin pairs split by a tab, with tones
        // as digits.
        FileUtils.writeStringToFile(PinyinAnalyser.FileUtil.getDir() + "words.txt",
                "; word\tpinyin\n你好\tni3hao3\n北京\tbei3jing1\n");
        analyser.startThread("words.txt");
        Dialog done = null;
        // Up to 500 polls of 20 ms, about 10 s; if no dialog comes, done stays null and the lookup
        // below throws.
        for (int i = 0; i < 500 && done == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            done = ShadowDialog.getLatestDialog();
        }
        ViewGroup body = (ViewGroup) done.findViewById(R.id.dialog_container);
        assertEquals("the object is finished", ((TextView) body.getChildAt(0)).getText().toString());
        // One line per keypad key: key, offset, count, time and the candidates; then the totals.
        String log = FileUtils.readFile(PinyinAnalyser.FileUtil.getDir() + "yzyj_words.txt");
        // (?s) lets .* cross lines and the \n ties the key sequence to a line start; ni3hao3 drops
        // its tones to give 64426 at offset 0 with 你好 first.
        assertTrue(log.matches("(?s).*\n64426\t0\t\\d+\t\\d+\t\\[你好, .*"));
        // bei3jing1 on the keypad: b 2, e 3, i 4, j 5, i 4, n 6, g 4, giving 2345464.
        assertTrue(log.matches("(?s).*\n2345464\t0\t\\d+\t\\d+\t\\[北京, .*"));
        assertTrue(log.contains(";统计 :"));
    }

    /** Each run on a missing file still ends, so the next run can start. */
    @Test
    public void aMissingWordFileStillEndsTheRun() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        PinyinAnalyser analyser = new PinyinAnalyser(activity, activity.getWindow().getDecorView(), 1080, 1920);
        for (int run = 0; run < 2; run++) {
            // Clearing the dialog record first keeps the second run from seeing the first run's
            // dialog.
            ShadowDialog.reset();
            analyser.startThread("missing.txt");
            Dialog done = null;
            // Half the other test's limit, 250 polls of 20 ms, about 5 s per run.
            for (int i = 0; i < 250 && done == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                done = ShadowDialog.getLatestDialog();
            }
            assertNotNull(done);
            ViewGroup body = (ViewGroup) done.findViewById(R.id.dialog_container);
            assertEquals("the object is finished", ((TextView) body.getChildAt(0)).getText().toString());
        }
    }
}
