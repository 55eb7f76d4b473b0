/*
 * Follows the first-run path. The launcher screen sends the user to the system's input-method
 * settings, then the keyboard is enabled and chosen. The settings hub opens with the splash extra
 * and leads to the input-type and theme pickers. The feature guide then returns to the hub without
 * the splash extra. Each screen's next screen is taken from the intent the previous one started
 * and checked by class name. A last test checks that the app's start has unpacked the bundled
 * emoji files.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WelcomeHomeActivityTest {

    /**
     * Takes the intent the given activity started last, checks that it targets the expected class,
     * and builds that screen from it.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(GridView grid, int position) {
        // Runs pending main-looper work first so the grid has created the child at the given
        // position.
        shadowOf(grid.getContext().getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void theLauncherGuidesThroughEnablingAndSelectingTheKeyboardToTheSettingsHub() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeHomeActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<WelcomeHomeActivity> controller =
                Robolectric.buildActivity(WelcomeHomeActivity.class, launch).setup();
        WelcomeHomeActivity activity = controller.get();

        // Step one: the system's input-method settings, where the user enables the keyboard.
        activity.findViewById(R.id.btn_activate).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The input-method id has the form "package/service class", the value stored as the
        // default input method below.
        String id = context.getPackageName() + "/" + LatinIME.class.getName();
        // Reports the keyboard as enabled from now on, as if the user had switched it on in the
        // system settings.
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(
                        new InputMethodInfo(context.getPackageName(), LatinIME.class.getName(), "", null)));
        // The activity goes through pause, stop, restart, start and resume, as when the user comes
        // back from settings. The assert below checks the state it shows afterwards.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.findViewById(R.id.btn_switch).isEnabled());

        // Step two: the user picks it; the change brings the first run of the settings hub.
        activity.findViewById(R.id.btn_switch).performClick();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
        // Sets the keyboard as the default, then announces the change. The activity reacts to that
        // broadcast once the looper runs.
        context.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(context.getMainLooper()).idle();
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), hub.getComponent().getClassName());
        // The hub is started with the splash extra set, which starts the first-run pickers.
        assertTrue(hub.getBooleanExtra("show.splash", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstRunPicksTheInputTypesAndThemeThenShowsTheGuide() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("show.splash", true)).setup().get();
        CNInputModeActivity activity = open(CNInputModeActivity.class, hub);
        // Position 1 in each grid is the choice checked below, stored as type 2 for Chinese and 7
        // for English.
        tap(activity.cnGrid, 1);
        tap(activity.enGrid, 1);
        // The keyboard opens in the types picked here: 26-key pinyin and the 26-key English layout.
        assertEquals(2, AppSettings.getIntWithDefault(AppSettings.chInputType, 0));
        assertEquals(7, AppSettings.getIntWithDefault(AppSettings.enInputType, 0));

        // Next moves on to the theme choice, which reuses cnGrid. Position 2 there is the built-in
        // theme checked after the second Next.
        activity.nextText.performClick();
        tap(activity.cnGrid, 2);
        activity.nextText.performClick();
        assertEquals("built_in_google", AppSettings.getKeyboardThemeSignature());
        open(GuideFunctionActivity.class, activity);
    }

    @Test
    public void theGuidesLastPageFinishesInTheSettingsHub() throws InterruptedException {
        GuideFunctionActivity activity = Robolectric.buildActivity(GuideFunctionActivity.class).setup().get();
        // The guide's pictures load on a worker thread.
        for (int i = 0; i < 100 && activity.progressView.getVisibility() == View.VISIBLE; i++) {
            // Waits while the progress view is shown, for at most 100 tries of 20 ms.
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        ViewPager pager = activity.viewPager;
        // Jumps to the last page, the only one the test expects to show the finish button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        View finish = activity.findViewById(R.id.text_guide_function_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        // The default is true, so this passes only if the hub's intent carries the splash extra
        // set to false.
        assertFalse(open(SettingActivity.class, activity).getIntent().getBooleanExtra("show.splash", true));
    }

    @Test
    public void theAppsStartUnpacksTheBundledEmojiFiles() {
        // The application's start syncs them from assets/dat/tq.em into the app's files and the QQ emoji folder.
        assertTrue(UiUtils.EmojiFileObserver.isLocalEmojiReady());
        assertTrue(UiUtils.EmojiFileObserver.isQqEmojiReady());
    }
}
