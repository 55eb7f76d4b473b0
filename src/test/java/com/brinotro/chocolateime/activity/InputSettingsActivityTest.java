/*
 * Robolectric tests for the input settings screen and the screens its rows open, each reached by
 * clicking rows and building the started intent. Several tests drive the Engine singleton: it is
 * initialised with its user data cleared, and candidates are read in Chinese mode to show that a
 * setting reached it. Contact tests register a content provider under the contacts authority and
 * clear ContactLoader's singleton first. Background work is awaited by idling the main looper in a
 * polling loop. tearDown resets the engine's fuzzy flag, because the engine keeps it between
 * tests.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brinotro.chocolateime.ContactLoader;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The input settings, opened from the settings hub, and each screen its rows open. */
@RunWith(RobolectricTestRunner.class)
public class InputSettingsActivityTest {

    @After
    public void tearDown() {
        Engine.setPinyinFuzzyFlag(0);
    }

    private static InputSettingsActivity openInputSettings() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return openRow(hub, R.id.bt_input_setting, InputSettingsActivity.class).get();
    }

    /** Taps a row and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> openRow(Activity from, int row, Class<T> screen) {
        // Returns the controller already set up, so callers can drive the screen's lifecycle, for
        // example pausing and stopping it to make it save.
        from.findViewById(row).performClick();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** Runs the main looper until the work of the background threads has come back. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds, and stops early once done.
        // It never fails on its own, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static List<String> chineseCandidates(String pinyin) {
        Engine engine = Engine.getInstance();
        engine.setInputMode(2);
        List<String> words = new ArrayList<>();
        // Collects the candidates as strings, in the order the engine returns them.
        for (CharSequence c : engine.queryCandidates("", pinyin, 0, 0xFFFF, 18)) {
            words.add(c.toString());
        }
        return words;
    }

    private static Engine startEngine() {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = Engine.getInstance();
        assertTrue(engine.initialize(context.getFilesDir().toString()));
        // Clears learned words, so earlier tests cannot change the candidates.
        engine.clearUserData(true);
        return engine;
    }

    @Test
    public void closingAssociationAndAutoPunctuationDisablesTheSpaceKeysAssociation() {
        InputSettingsActivity activity = openInputSettings();
        activity.findViewById(R.id.res_ch_auto_association).performClick();
        ListView modes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_container)).getChildAt(0);
        // Picks the third mode in the dialog's list; the setting stores it as 2.
        modes.performItemClick(null, 2, 2);
        assertEquals(2, AppSettings.getIntWithDefault("association_mode", 0));
        View spaceAssociate = activity.findViewById(R.id.res_space_key_asscoiate_word);
        assertTrue(spaceAssociate.isEnabled());

        activity.findViewById(R.id.res_auto_punctuate).performClick();
        // Auto punctuation defaults to on, so the tap turns it off, and with it the space key's
        // association row is disabled.
        assertFalse(AppSettings.getBoolean("auto_show_punctuations", true));
        assertFalse(spaceAssociate.isEnabled());
    }

    @Test
    public void aThickerPenIsStoredAndFlaggedForTheHandwritingBoard() {
        ActivityController<HandwriteActivity> controller =
                openRow(openInputSettings(), R.id.res_handwrite_settings, HandwriteActivity.class);
        // Clears the flag first, so a true flag below can only come from this change.
        HandwriteActivity.clearRegionChangeFlag();
        // Progress 7 is saved as thickness 8 once the screen stops.
        controller.get().thicknessSeekBar.setProgress(7);
        controller.pause().stop();
        assertEquals(8, AppSettings.getHandwritePaintCheckness());
        assertTrue(HandwriteActivity.isRegionChanged());
    }

    @Test
    public void aFuzzyPairReachesTheEngineAndStaysCheckedOnReturn() {
        startEngine().setLanguage("zh_CN");
        // Without fuzzy matching, "lihao" does not give 你好. With n equal to l, it is expected to.
        assertFalse(chineseCandidates("lihao").contains("你好"));
        InputSettingsActivity settings = openInputSettings();
        ActivityController<SelectPinyinFuzzyActivity> controller =
                openRow(settings, R.id.res_fuzzy_setting, SelectPinyinFuzzyActivity.class);
        controller.get().findViewById(R.id.bt_n_equal_l).performClick();
        // The fuzzy choice reaches the engine once the screen has gone through pause, stop and
        // destroy.
        controller.pause().stop().destroy();
        assertTrue(chineseCandidates("lihao").contains("你好"));

        // Reopened from the same settings screen, the choice must show as checked.
        SelectPinyinFuzzyActivity again = openRow(settings, R.id.res_fuzzy_setting, SelectPinyinFuzzyActivity.class).get();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.checkBox_n_equal_l)).isChecked());
    }

    @Test
    public void theQwertyCorrectionSwitchTurnsItOnWithItsStrength() {
        QwertyInputCorrectActivity activity =
                openRow(openInputSettings(), R.id.res_qwerty_input_correct, QwertyInputCorrectActivity.class).get();
        boolean wasOn = AppSettings.isQwertyInputCorrection();
        activity.findViewById(R.id.res_input_correct_swtich).performClick();
        assertEquals(!wasOn, AppSettings.isQwertyInputCorrection());
        assertEquals(!wasOn, activity.seekBar.isEnabled());
    }

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
            cursor.addRow(new Object[] { "司马光明" });
            cursor.addRow(new Object[] { "Tom" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void loadedContactsBecomeTheEnginesContactWords() throws Exception {
        // A search that an earlier test's engine started never reported back to that test's
        // looper, and the loader would stay busy with it.
        ReflectionHelpers.setStaticField(ContactLoader.class, "instance", null);
        // Registered under the contacts authority, so the loader's queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Engine engine = startEngine();
        final ContactsLoadClearActivity activity =
                openRow(openInputSettings(), R.id.res_contact_lib, ContactsLoadClearActivity.class).get();
        activity.findViewById(R.id.bt_load_contracts_lib).performClick();
        confirmDialog();
        // Runs the delayed work the confirm scheduled. The test then waits for the loaded contacts
        // to appear as a stored preference.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> AppSettings.containsPreference("contacts_data"));

        // The next switch to Chinese loads them into the engine.
        engine.setLanguage("zh_CN");
        // The preference is removed once the engine has taken the contacts, after which the name
        // is the first candidate.
        waitFor(() -> !AppSettings.containsPreference("contacts_data"));
        assertEquals("司马光明", chineseCandidates("simaguangming").get(0));
    }

    /** An address book the app was not allowed to read. */
    public static class DeniedContacts extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails as an unpermitted read would.
            throw new SecurityException("READ_CONTACTS not granted");
        }
    }

    @Test
    public void aContactsLoadThatFailsKeepsTheContactWords() throws Exception {
        ReflectionHelpers.setStaticField(ContactLoader.class, "instance", null);
        Robolectric.setupContentProvider(DeniedContacts.class, ContactsContract.AUTHORITY);
        Engine engine = startEngine();
        // A contact word already in the engine; the forced load then starts on the language switch
        // and fails.
        assertTrue(engine.updateContactWord("司马光明"));
        engine.setForceLoadContacts(true);

        engine.setLanguage("zh_CN");
        // Takes the loader's private task, waits for it, and then asserts it finished, since
        // waitFor does not fail on a timeout.
        final android.os.AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(ContactLoader.getInstance(), "task");
        waitFor(() -> load.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(android.os.AsyncTask.Status.FINISHED, load.getStatus());
        // The failed load leaves the earlier contact word as the first candidate.
        assertEquals("司马光明", chineseCandidates("simaguangming").get(0));
    }

    @Test
    public void aToolTurnedOffIsOffInTheKeyboardsToolList() {
        ToolSortActivity activity = openRow(openInputSettings(), R.id.rel_tool_sort, ToolSortActivity.class).get();
        ListView list = activity.listView;
        // Row 0 is "open all"; row 1 is the first tool.
        list.getChildAt(1).findViewById(R.id.tool_sort_item_checkbox).performClick();
        // The first sorted tool is the one shown in row 1. Its index and add status are compared
        // with the saved entry that has the same index.
        int tool = activity.sortedTools.get(0).getItemIndex();
        boolean added = activity.sortedTools.get(0).getAddStatus();
        android.util.SparseArray<ToolListSortStore.ToolListItem> saved = ToolListSortStore.getInstance().loadToolList();
        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i).getItemIndex() == tool) {
                assertEquals(added, saved.get(i).getAddStatus());
            }
        }
        // The screen also records that the tool list changed.
        assertTrue(ToolSortActivity.isChanged());
    }
}
