/*
 * Checks that ThemeSelectionActivity's SlidingTabLayout and its ViewPager stay in step. It also
 * checks that the online tab's unread badge follows AppSettings' theme unread count. open builds
 * the activity and idles the looper. tab, badge and pager look up views in the built screen, so
 * open must run first.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme screen's tab strip (SlidingTabLayout) and its pager. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectionActivityTest {

    private ThemeSelectionActivity activity;

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tab(int position) {
        // The strip's first child holds the tab views in pager order. Position 1 is the online
        // tab, since TAB_ONLINE opens pager item 1.
        return ((ViewGroup) activity.slidingTabLayout.getChildAt(0)).getChildAt(position);
    }

    private TextView badge(int position) {
        return (TextView) tab(position).findViewById(R.id.theme_selection_tab_unread);
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.theme_selection_pager);
    }

    @Test
    public void theTabsFollowThePagerAndOpeningTheOnlineTabClearsItsCount() {
        // With a count of 3 and the default first tab, the online badge shows "3".
        AppSettings.setThemeUnreadCount(3);
        open(new Intent());
        assertTrue(tab(0).isSelected());
        assertEquals(View.VISIBLE, badge(1).getVisibility());
        assertEquals("3", badge(1).getText().toString());

        // Tapping a tab moves the pager to it. The badge stays visible because the online tab has
        // not been opened yet.
        tab(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager().getCurrentItem());
        assertTrue(tab(2).isSelected());
        assertFalse(tab(0).isSelected());
        assertEquals(View.VISIBLE, badge(1).getVisibility());

        // Moving the pager to the online tab selects that tab, hides its badge and stores a count
        // of zero.
        pager().setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(1).isSelected());
        assertEquals(View.GONE, badge(1).getVisibility());
        assertEquals(0, AppSettings.getThemeUnreadCount());
    }

    @Test
    public void openedOnTheOnlineTabItShowsNoCount() {
        // Opening straight onto the online tab hides the badge even though the count is 2.
        AppSettings.setThemeUnreadCount(2);
        open(new Intent().putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_ONLINE));
        assertEquals(1, pager().getCurrentItem());
        assertTrue(tab(1).isSelected());
        assertEquals(View.GONE, badge(1).getVisibility());
    }
}
