package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.InputType;

import com.brinotro.chocolateime.activity.KeyCoordinateGenActivity;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyCoordinateGenActivityTest {

    /** The steps switch the keyboard, so they wait until it has been shown once. */
    @Test
    public void startAsksForTheKeyboardUntilItHasBeenShown() {
        // No keyboard service is running (one that an earlier test left is stopped).
        Robolectric.buildService(LatinIME.class).create().destroy();
        KeyCoordinateGenActivity activity = Robolectric.buildActivity(KeyCoordinateGenActivity.class).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("Please show keyboard once.", ShadowToast.getTextOfLatestToast());
    }

    /** A step shows its keyboard, whose keys as laid out land in a file named after the layout. */
    @Test
    public void aStepWritesTheKeysOfItsKeyboard() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "octopus_keys");
        UiUtils.deleteRecursively(dir);
        KeyCoordinateGenActivity activity = Robolectric.buildActivity(KeyCoordinateGenActivity.class).setup().get();
        ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
        // The first step: the Chinese 9-key keyboard with its 0 key and vertical candidates.
        activity.findViewById(R.id.btn_start).performClick();
        ImeHarness.idle();
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith("_0_0_9key_chn.txt"));
        List<String> keys = Files.readAllLines(files[0].toPath());
        assertTrue(keys.size() > 10);
        assertEquals(5, keys.get(0).split(" ").length);
    }
}
