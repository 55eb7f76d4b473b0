/*
 * Drives UsrExpCollector through its static methods. reportParams records the keyboard offsets
 * kept in the offset preferences. flushToFile writes the pending records encrypted to a .v5.tmp
 * file in the cache folder and returns its path. archiveLogs drops the .tmp suffix and broadcasts
 * the finished path. setUp turns the plan on, clears the static open file and stores known
 * offsets, and readLog decrypts with the file name as key. With the plan off, flushing returns
 * null.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsrExpCollectorTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSettings.setUserExpImprovePlans(true);
        // Each test has a new cache folder, but the collector's open file is static: forget it.
        Field open = UsrExpCollector.class.getDeclaredField("currentFile");
        open.setAccessible(true);
        // A static field is set with null as the instance.
        open.set(null, null);
        // commit writes synchronously, so the values are there before reportParams reads them.
        app.getSharedPreferences("offset", 0).edit().putInt("left", 3).putInt("height", -20).commit();
    }

    /** Reads a log the way DecryptActivity and the test screen's FileWroteReceiver do. */
    private static String readLog(String path) throws IOException {
        File file = new File(path);
        // The key is the file name without .tmp, so a log decrypts the same before and after
        // archiving renames it.
        String key = file.getName().replaceFirst("\\.tmp$", "");
        EncryptedRandomAccessFile in = EncryptedFileFactory.create(5, file, "r", true, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        // Bytes are collected before decoding, so UTF-8 characters split across reads stay whole.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void theKeyboardAdjustmentsAreLoggedEncryptedAndReadBackByTheLogReader() throws IOException {
        // The level appears as the second tab-separated field of each record.
        UsrExpCollector.setLevel(103);
        UsrExpCollector.reportParams();
        String path = UsrExpCollector.flushToFile();

        assertTrue(path, path.startsWith(UsrExpCollector.getCacheDir()) && path.endsWith(".v5.tmp"));
        String raw = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        // The raw bytes do not contain the record's tag, so the file is not stored as plain text.
        assertFalse(raw.contains("params"));
        String log = readLog(path);
        // A record is digits, a tab, the level 103, the tag params, then fields up to the carriage
        // return that ends it.
        assertTrue(log, log.matches("(?s).*\\d+\t103\tparams\t[^\r]*left=3[^\r]*\r"));
        assertTrue(log, log.contains("height=-20"));

        // A second flush goes on in the same file.
        UsrExpCollector.reportParams();
        // The same path comes back, and the earlier content stays as the prefix of the longer log.
        assertEquals(path, UsrExpCollector.flushToFile());
        String longer = readLog(path);
        assertTrue(longer.startsWith(log));
        assertTrue(longer.substring(log.length()).matches("\\d+\t103\tparams\t[^\r]*left=3[^\r]*\r"));
    }

    @Test
    public void aLogOfOneByteGoesOnReadablyWhenAppendedTo() throws IOException {
        // Appends as flushToFile does: a new file opened at the end of what is there.
        File file = new File(UsrExpCollector.getCacheDir(), "one.v5.tmp");
        // Two separate opens each seek to the end; the first leaves a file holding a single byte.
        for (String part : new String[] {"a", "bc"}) {
            EncryptedRandomAccessFile out = EncryptedFileFactory.create(5, file, "rw", true, "one.v5");
            out.seek(out.length());
            out.write(part.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        assertEquals("abc", readLog(file.getPath()));
    }

    @Test
    public void archivingFinishesTheLogAndAnnouncesIt() throws IOException {
        UsrExpCollector.reportParams();
        String tmpPath = UsrExpCollector.flushToFile();
        UsrExpCollector.archiveLogs();

        // Worked case: a path ending in x.v5.tmp becomes x.v5.
        String finished = tmpPath.substring(0, tmpPath.length() - ".tmp".length());
        assertFalse(new File(tmpPath).exists());
        assertTrue(readLog(finished).contains("left=3"));
        // The announcement must be the last broadcast the application sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(UsrExpCollector.ACTION_FILE_WROTE, last.getAction());
        assertEquals(finished, last.getStringExtra(UsrExpCollector.EXTRA_FILE_PATH));
    }

    @Test
    public void nothingIsLoggedOutsideTheImprovementPlan() {
        AppSettings.setUserExpImprovePlans(false);
        UsrExpCollector.reportParams();
        // Null means no file was written.
        assertNull(UsrExpCollector.flushToFile());
    }
}
