package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
