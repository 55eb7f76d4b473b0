/*
 * Opens the smart sensitivity screen from the settings hub. It checks that the app item toggles
 * the app-sensitivity setting, and that the scene screen's switch turns scene words off and
 * disables their clear item.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitivityScreensTest {

    private static SmartSensitiveActivity smartSensitive() {
        return Screens.click(Screens.hub(), R.id.bt_smart_sensitive_setting, SmartSensitiveActivity.class);
    }

    @Test
    public void theAppItemTurnsAppSensitivityForCloudWordsOnAndOff() {
        SmartSensitiveActivity activity = smartSensitive();
        // Comparing against the value read before the click lets the test pass whichever state the
        // setting starts in.
        boolean before = AppSettings.isAppSensitiveOn();
        activity.findViewById(R.id.res_app_sensitive).performClick();
        assertTrue(before != AppSettings.isAppSensitiveOn());
    }

    @Test
    public void theSceneSwitchTurnsSceneWordsOffAndLocksTheirItems() {
        // Forcing the status on first means one click of the switch must turn it off.
        AppSettings.setSceneSensitiveStatus(true);
        SceneSensitiveActivity scene = Screens.click(smartSensitive(), R.id.res_scene_sensitive,
                SceneSensitiveActivity.class);
        scene.findViewById(R.id.scene_sensitive_switch_on).performClick();
        assertFalse(AppSettings.isSceneSensitiveStatus());
        // With scene words off, their clear item is disabled as well.
        assertFalse(scene.findViewById(R.id.scene_sensitive_clear_words).isEnabled());
    }
}
