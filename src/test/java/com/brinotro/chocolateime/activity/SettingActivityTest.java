/*
 * Checks the settings hub, opened through BaseActivity.startSettingActivity as a guide would open
 * it. It covers the rows that start other screens, the first-run redirect to the input-type
 * choice, and the engineering mode unlocked by holding help. It also covers the network switch,
 * and that every listed settings screen shows a title made only of CJK ideographs. setUp points
 * ChocolateIME's static context and inflater at the test application before any screen is built.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ChocolateIME.appContext = context;
        ChocolateIME.layoutInflater = LayoutInflater.from(context);
    }

    /** Opens the hub the way the setup guide and the feature guide do. */
    private static SettingActivity openHub(boolean showSplash) {
        // A plain Activity serves as the guide. startSettingActivity starts the hub from it, and
        // the hub is built from the intent that start recorded.
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivity.startSettingActivity(guide, showSplash);
        Intent intent = shadowOf(guide).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String nextScreen(Activity activity) {
        // Returns the class name of the screen the activity last asked to start. It throws a
        // NullPointerException if no start is pending.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensFromTheGuideAndItsSoundRowOpensTheSoundSettings() {
        SettingActivity activity = openHub(false);
        activity.findViewById(R.id.bt_sound_setting).performClick();
        assertEquals(SoundSettingActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aFirstRunFromTheSetupPicksTheInputTypeFirst() {
        SettingActivity activity = openHub(true);
        // With showSplash true, the hub's first start goes to CNInputModeActivity.
        assertEquals(CNInputModeActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void holdingHelpForEightSecondsUnlocksTheEngineeringMode() {
        // The mode is locked first, so any unlock must come from this hold.
        AppSettings.setEngineeringModeStatus(false);
        SettingActivity activity = openHub(false);
        View help = activity.findViewById(R.id.bt_help_about);
        // Touch events go straight to the help row, with event times 0 and 8000.
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press began eight seconds ago.
        activity.firstTapTime -= 8000;
        // The up event must be consumed, returning true. The hold's length is measured from the
        // shifted firstTapTime, and eight seconds must unlock engineering mode.
        assertTrue(help.dispatchTouchEvent(MotionEvent.obtain(0, 8000, MotionEvent.ACTION_UP, 10, 10, 0)));

        assertTrue(AppSettings.isEngineeringModeStatus());
        // Once unlocked, the engineering row opens EngineeringModeActivity.
        activity.findViewById(R.id.bt_engineering_mode).performClick();
        assertEquals(EngineeringModeActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void theNetworkRowTurnsTheKeyboardsNetworkFunctionsOff() {
        SettingActivity activity = openHub(false);
        activity.findViewById(R.id.bt_disable_network_function).performClick();
        // LatinIME.isNetworkEnabled is read statically; no keyboard service is started in this
        // test.
        assertFalse(LatinIME.isNetworkEnabled());
    }

    @Test
    public void theSettingsScreensShowTheirTitlesInWords() {
        // Twenty screens, each built with the same intent.
        Class<?>[] screens = { InputSettingsActivity.class, HandwriteActivity.class, SelectPinyinFuzzyActivity.class,
                QwertyInputCorrectActivity.class, ContactsLoadClearActivity.class, CustomWordActivity.class,
                SoundSettingActivity.class, SmartSensitiveActivity.class, SceneSensitiveActivity.class,
                RecoverySettingsActivity.class, ClearUserDataAndCache.class, HotwordUpdateActivity.class,
                UserHelpActivity.class, AboutActivity.class, FeedbackActivity.class, HelpWebViewActivity.class,
                GeekActivity.class, EngineeringModeActivity.class, SceneImportExportActivity.class, FileBrowseActivity.class };
        // The phrase screen takes the kind of phrase it opens for, as the keyboard hands it.
        Intent intent = new Intent().putExtra("from", "all");
        for (Class<?> screen : screens) {
            // asSubclass turns the Class<?> into an Activity class for buildActivity, and throws
            // ClassCastException if a listed class is not an activity.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            String title = ((TextView) activity.findViewById(R.id.actionbar_title_text)).getText().toString();
            // The pattern accepts one or more characters from U+4E00 to U+9FA5 and nothing else. A
            // title that is empty, or that has a space, digit or Latin letter, therefore fails.
            // The message names the screen and the title it showed.
            assertTrue(screen.getSimpleName() + " shows " + title, title.matches("[\\u4e00-\\u9fa5]+"));
        }
    }
}
