/*
 * Tests how ThemeManager stores themes in the database. Saving the same signature twice updates
 * one row, and deleting a theme removes it. Recent themes are listed last-applied first and leave
 * out themes that are not downloaded. Each test's signatures carry a unique prefix, and tearDown
 * deletes them, because rows stay from one test to the next.
 */
package com.brinotro.chocolateime.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The ORM as its first caller uses it: the theme list kept in the database by ThemeManager. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /** The database outlives a test, so each test's themes have names of their own, and go. */
    private final String prefix = "t" + System.nanoTime() + "_";

    /**
     * Deletes every theme signature the tests use, even after a failed assert, so the count checks
     * of later tests stay right.
     */
    @After
    public void tearDown() {
        for (String signature : new String[] { "blue", "old", "new", "online" }) {
            CustomThemeEntity theme = ThemeManager.findBySignature(prefix + signature);
            if (theme != null) {
                ThemeManager.deleteTheme(theme.getId());
            }
        }
    }

    /**
     * Builds an unsaved, downloaded, non-built-in theme. An applied value of 0 leaves applyTime
     * null.
     */
    private CustomThemeEntity theme(String signature, long applied) {
        CustomThemeEntity theme = new CustomThemeEntity("主题 " + signature, prefix + signature, false, "thumb");
        theme.setDownloaded(true);
        theme.setFileName(prefix + signature + ".octh");
        theme.setCategory("fresh");
        theme.setPrice(30);
        theme.applyTime = applied == 0 ? null : new Date(applied);
        return theme;
    }

    @Test
    public void aSavedThemeIsFoundBySignatureAndASecondSaveUpdatesIt() {
        // Counts are taken against this baseline, because other rows may already be in the
        // database.
        long before = ThemeManager.countThemes();
        ThemeManager.saveTheme(theme("blue", 1000000L));

        CustomThemeEntity found = ThemeManager.findBySignature(prefix + "blue");
        assertTrue(found.getId() > 0);
        assertEquals("主题 blue", found.getName());
        assertEquals("fresh", found.getCategory());
        assertEquals(30, found.getPrice());
        assertTrue(found.isDownloaded());
        assertFalse(found.isBuiltInTheme());
        assertEquals(new Date(1000000L), found.applyTime);

        // Saved again without an apply time: the same row, the time kept.
        CustomThemeEntity again = theme("blue", 0);
        again.setName("新名字");
        ThemeManager.saveTheme(again);
        CustomThemeEntity updated = ThemeManager.findBySignature(prefix + "blue");
        assertEquals(found.getId(), updated.getId());
        assertEquals("新名字", updated.getName());
        assertEquals(new Date(1000000L), updated.applyTime);
        // Two saves of one signature add exactly one row.
        assertEquals(before + 1, ThemeManager.countThemes());

        ThemeManager.deleteTheme(updated.getId());
        assertNull(ThemeManager.findBySignature(prefix + "blue"));
        assertEquals(before, ThemeManager.countThemes());
        // A signature made of quotes and an OR clause finds no theme, so it is compared as a plain
        // value.
        assertNull(ThemeManager.findBySignature("' OR '1'='1"));
    }

    @Test
    public void recentThemesComeLastAppliedFirstAndOnlyDownloadedOnes() {
        ThemeManager.saveTheme(theme("old", 2000000L));
        ThemeManager.saveTheme(theme("new", 3000000L));
        CustomThemeEntity online = theme("online", 4000000L);
        // This theme has the latest apply time, but it is not downloaded, so it must be left out.
        online.setDownloaded(false);
        ThemeManager.saveTheme(online);

        List<String> order = new ArrayList<String>();
        for (CustomThemeEntity t : ThemeManager.getRecentAppliedThemes(0)) {
            // Other tests' themes may share the list, so only this test's prefix is kept and
            // stripped.
            if (t.getSignature().startsWith(prefix)) {
                order.add(t.getSignature().substring(prefix.length()));
            }
        }
        List<String> expected = new ArrayList<String>();
        // "new" was applied at 3000000 and "old" at 2000000, so "new" comes first.
        expected.add("new");
        expected.add("old");
        assertEquals(expected, order);
    }
}
