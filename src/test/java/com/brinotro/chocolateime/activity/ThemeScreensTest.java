/*
 * Covers ThemeSelectionActivity and its online category screen. One test downloads and applies an
 * online theme from the AppServer. Another applies a built-in theme from the local grid, and a
 * third deletes a downloaded theme in delete mode. The online test clears state that outlives a
 * test before it starts: the account, the theme package folder, a stored theme record and
 * LatinIME's static keyboardShown flag. waitFor is shared with ThemeCustomizeActivityTest, and
 * position maps a signature to its grid index.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.SogouTheme;
import com.brinotro.chocolateime.theme2.ThemeLoader;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** The theme screens: the local, online and custom lists and the theme popup. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    /** Runs the main looper until the condition holds, for up to a minute (background tasks post their results). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before sleeping, so a condition that already holds returns at
        // once. Otherwise each round sleeps 10 ms and idles the main looper so posted results
        // arrive. The condition may be called many times, and once more in the final assert.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The theme row of the settings hub opens the theme screen. */
    private static ThemeSelectionActivity openFromTheHub() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.bt_skin_theme_setting).performClick();
        // The started intent is checked by class name, then the theme screen is built from that
        // same intent.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ThemeSelectionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
    }

    private static int position(GridView grid, String signature) {
        // Scans the adapter's items, each cast to CustomThemeEntity, and returns -1 when none has
        // the signature. Callers use -1 both to keep waiting and to confirm a removal.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (signature.equals(((CustomThemeEntity) grid.getAdapter().getItem(i)).getSignature())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aThemeOfAnOnlineCategoryIsDownloadedAndApplied() throws Exception {
        // A device has an id; the keyboard that an earlier test showed is down here (the flag is static).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3c1f9e0b7a254d68");
        // The static flag is reset by reflection so that a keyboard shown earlier in the process
        // does not carry into this test.
        ReflectionHelpers.setStaticField(LatinIME.class, "keyboardShown", false);
        // The account and the theme packages lie in the app's public folder, which outlives a test.
        Account.deleteAccount();
        // With the package folder gone, the theme starts out not downloaded, which the download
        // label checked below depends on.
        UiUtils.deleteRecursively(new File(CustomThemeEntity.THEME_PACKAGE_PATH));
        // So do the theme records in the database that DbManager keeps open.
        CustomThemeEntity old = com.brinotro.chocolateime.theme.ThemeManager.findBySignature("theme_blue");
        // A null from findBySignature means there is no record, so deleteTheme runs only for an
        // existing one.
        if (old != null) {
            com.brinotro.chocolateime.theme.ThemeManager.deleteTheme(old.getId());
        }
        AppServer server = AppServer.start();
        try {
            Intent intent = new Intent().putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_ONLINE);
            ThemeSelectionActivity tabs = Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
            final ListView categories = (ListView) tabs.findViewById(R.id.theme_category_list);
            // The server's category list must reach two entries before the first row is used.
            waitFor(() -> categories.getAdapter().getCount() == 2);

            // The first category's title opens its own list.
            View row = categories.getAdapter().getView(0, null, categories);
            TextView title = (TextView) row.findViewById(R.id.category_name);
            assertEquals("简约", title.getText().toString());
            title.performClick();
            Intent next = shadowOf(tabs).getNextStartedActivity();
            ThemeSelectionOnlineActivity activity = Robolectric.buildActivity(ThemeSelectionOnlineActivity.class, next).setup().get();
            assertEquals("简约", activity.getTitle().toString());
            final GridView grid = (GridView) activity.findViewById(R.id.theme_grid_view);
            waitFor(() -> grid.getAdapter().getCount() == 1);

            // The item's view is built and passed along with the click, as a real tap would supply
            // it.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            TextView button = (TextView) popup.getContentView().findViewById(R.id.theme_popup_button);
            assertEquals(activity.getString(R.string.btn_label_download), button.getText().toString());
            popup.getContentView().findViewById(R.id.theme_popup_button_container).performClick();
            // Off Wi-Fi the download waits for a yes.
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            // The popup closes once the download and apply have finished, so its closing is what
            // the test waits for.
            waitFor(() -> !popup.isShowing());

            // After applying, the saved signature is the downloaded theme's, and KeyboardTheme is
            // a ThemeLoader that reads the package.
            assertEquals("theme_blue", AppSettings.getKeyboardThemeSignature());
            assertTrue(KeyboardTheme.getInstance() instanceof ThemeLoader);
            // The package's key colour.
            assertEquals(0xFFFFFFFF, KeyboardTheme.keyTextColor);
        } finally {
            server.stop();
        }
    }

    @Test
    public void applyingABuiltInThemeChangesTheKeyboardsThemeAndIsRemembered() throws Exception {
        // The current theme is fixed first so the outcome does not depend on what an earlier test
        // applied.
        AppSettings.setKeyboardThemeSignature(ThemeManager.BuiltInThemeIds.OCTOPUS_ID);
        final ThemeSelectionActivity activity = openFromTheHub();
        final GridView grid = (GridView) activity.findViewById(R.id.theme_grid_view);
        waitFor(() -> position(grid, ThemeManager.BuiltInThemeIds.SOGOU_ID) >= 0);

        int sogou = position(grid, ThemeManager.BuiltInThemeIds.SOGOU_ID);
        // The index is looked up again after the wait, and the item's built view is passed with
        // the click.
        grid.performItemClick(grid.getAdapter().getView(sogou, null, grid), sogou, sogou);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.theme_popup_button_container).performClick();
        waitFor(() -> !popup.isShowing());

        assertEquals(ThemeManager.BuiltInThemeIds.SOGOU_ID, AppSettings.getKeyboardThemeSignature());
        assertTrue(KeyboardTheme.getInstance() instanceof SogouTheme);
    }

    @Test
    public void inDeleteModeADownloadedThemeIsDeletedOnceConfirmedButTheOneInUseIsNot() throws Exception {
        AppSettings.setKeyboardThemeSignature(ThemeManager.BuiltInThemeIds.OCTOPUS_ID);
        // The record is saved as downloaded, with an empty package file under THEME_PACKAGE_PATH,
        // so deletion can be checked both on disk and in the database.
        CustomThemeEntity sea = new CustomThemeEntity("海蓝", "s17_sea_blue", false, null);
        sea.setFileName("s17_sea_blue.octh");
        sea.setDownloaded(true);
        File pkg = new File(CustomThemeEntity.THEME_PACKAGE_PATH, sea.getFileName());
        pkg.getParentFile().mkdirs();
        pkg.createNewFile();
        com.brinotro.chocolateime.theme.ThemeManager.saveTheme(sea);

        ThemeSelectionActivity activity = openFromTheHub();
        final GridView grid = (GridView) activity.findViewById(R.id.theme_grid_view);
        waitFor(() -> position(grid, "s17_sea_blue") >= 0);
        // A long press enters delete mode.
        int at = position(grid, "s17_sea_blue");
        View item = grid.getAdapter().getView(at, null, grid);
        // The long-click listener is called directly because the unlaid grid cannot deliver a real
        // long press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, at, at);

        // The theme in use only leaves delete mode.
        int inUse = position(grid, ThemeManager.BuiltInThemeIds.OCTOPUS_ID);
        // Tapping the theme in use during delete mode opens no dialog and leaves delete mode,
        // hence the second long press before the delete tap.
        grid.performItemClick(grid.getAdapter().getView(inUse, null, grid), inUse, inUse);
        assertEquals(null, ShadowDialog.getLatestDialog());
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, at, at);

        grid.performItemClick(item, at, at);
        // Confirming removes the item from the grid, deletes the package file and clears the
        // downloaded flag. The record itself stays, since findBySignature still returns it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(-1, position(grid, "s17_sea_blue"));
        assertTrue(position(grid, ThemeManager.BuiltInThemeIds.OCTOPUS_ID) >= 0);
        assertFalse(pkg.exists());
        assertFalse(com.brinotro.chocolateime.theme.ThemeManager.findBySignature("s17_sea_blue").isDownloaded());
    }
}
