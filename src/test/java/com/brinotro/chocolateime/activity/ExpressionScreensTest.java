/*
 * Robolectric tests for the expression market, the GIF pack preview and the user's own pack list,
 * run against a local AppServer that is started before each test and stopped after it. The market
 * loads its list asynchronously, so each test waits for the adapter to fill. A test then opens the
 * preview from the intent the market started, downloads the pack, and waits for the button text to
 * change. Results are checked in the GifManager singleton and in the GIF folders on disk.
 * GifManager keeps its packs between tests, so each test empties it first.
 */
package com.brinotro.chocolateime.activity;

import static com.brinotro.chocolateime.activity.ThemeScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The expression market, the GIF pack preview and the user's own packs. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionScreensTest {

    /**
     * One server per test: created in setUp, stopped in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A device has an id and free storage; the account lies in the app's public folder.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3c1f9e0b7a254d68");
        // Registers 262144 blocks as total, free and available, so the data directory reports
        // itself entirely free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        // Drops any account an earlier test left behind, so each test starts signed out.
        Account.deleteAccount();
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** GifManager outlives a test: its packs are emptied first. */
    private static void clearPacks() {
        // Removes from the last index down, so each removal leaves the indices still to visit
        // unchanged; with three packs it removes 2, then 1, then 0.
        for (int i = GifManager.getInstance().getGifList().size() - 1; i >= 0; i--) {
            GifManager.getInstance().removeGifAt(i);
        }
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (GifList.GifItem pack : GifManager.getInstance().getGifList()) {
            titles.add(pack.getTitle());
        }
        return titles;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event is recycled after dispatch, so
        // the list must not keep it.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void aPackDownloadedFromItsPreviewShowsInTheKeyboardsGifPanel() throws Exception {
        clearPacks();
        ExpressionMarketActivity market = Robolectric.buildActivity(ExpressionMarketActivity.class).setup().get();
        final ListView packs = (ListView) market.findViewById(R.id.expression_list_id);
        // The market's list comes from the server asynchronously; the test proceeds once exactly
        // one pack is shown.
        waitFor(() -> packs.getAdapter().getCount() == 1);

        // A null view with position 0 is enough for the item click listener, which acts on the
        // position.
        packs.performItemClick(null, 0, 0);
        Intent preview = shadowOf(market).getNextStartedActivity();
        assertEquals(GifPreviewActivity.class.getName(), preview.getComponent().getClassName());
        GifPreviewActivity activity = Robolectric.buildActivity(GifPreviewActivity.class, preview).setup().get();
        // The pack's two GIFs are shown as they arrive.
        GridView gifs = (GridView) activity.findViewById(R.id.gif_preview_gridview);
        assertEquals(2, gifs.getAdapter().getCount());
        // Builds both cells' views through the adapter, as a grid laying them out would.
        gifs.getAdapter().getView(0, null, gifs);
        gifs.getAdapter().getView(1, null, gifs);

        activity.findViewById(R.id.gif_preview_download_parent).performClick();
        final Button button = (Button) activity.findViewById(R.id.gif_preview_bt);
        // The download finishes off the main thread; the button's text turning to "downloaded"
        // marks the end.
        waitFor(() -> activity.getString(R.string.downloaded).equals(button.getText().toString()));

        // The keyboard's GIF panel lists the newest pack first, after the recent GIFs.
        List<String> names = GifManager.getInstance().getGifNames2(1);
        assertEquals(2, names.size());
        for (String name : names) {
            // A name such as "a_b.gif" splits into "a" and "b.gif". The second part must exist as
            // a file in the GIF folder. Its preview copy may appear later, hence the wait on the
            // next lines.
            String[] parts = name.split("_");
            assertEquals(2, parts.length);
            assertTrue(new File(StoragePaths.getGifPath(), parts[1]).isFile());
            waitFor(() -> new File(StoragePaths.getGifPrePath(), parts[1]).isFile());
        }
    }

    @Test
    public void aPackWhoseServerVersionIsNewerOffersAnUpdateThatKeepsTheNewVersion() throws Exception {
        clearPacks();
        GifList.GifItem old = new GifList.GifItem();
        old.setTitle("圆点");
        // Version 0 locally, so the server's pack counts as newer and the row offers "update"
        // instead of a download.
        old.setVersion(0);
        old.setImageUrl("cdn.example/gifs/dots.gif");
        old.addTags(new String[] {"dots_old.gif"});
        GifManager.getInstance().addRecentGif(old);
        ExpressionMarketActivity market = Robolectric.buildActivity(ExpressionMarketActivity.class).setup().get();
        final ListView packs = (ListView) market.findViewById(R.id.expression_list_id);
        waitFor(() -> packs.getAdapter().getCount() == 1);
        // Builds the first row's view directly to read its button text.
        View row = packs.getAdapter().getView(0, null, packs);
        assertEquals(market.getString(R.string.update), ((Button) row.findViewById(R.id.expression_bt)).getText().toString());

        packs.performItemClick(null, 0, 0);
        GifPreviewActivity activity = Robolectric.buildActivity(GifPreviewActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().get();
        final Button button = (Button) activity.findViewById(R.id.gif_preview_bt);
        assertEquals(activity.getString(R.string.update), button.getText().toString());
        activity.findViewById(R.id.gif_preview_download_parent).performClick();
        waitFor(() -> activity.getString(R.string.downloaded).equals(button.getText().toString()));
        // After the update the stored pack carries version 1, not the 0 it started with.
        assertEquals(1, GifManager.getInstance().getGifList().get(0).getVersion());
    }

    @Test
    public void myPacksAreReorderedByTheirHandlesAndDeletedWhenChecked() throws Exception {
        clearPacks();
        // The assertions after the drag show that each added pack goes to the front, so the list
        // starts 丙, 乙, 甲. Dragging row 0 onto row 2 gives 乙, 甲, 丙.
        for (String title : new String[] {"甲", "乙", "丙"}) {
            GifList.GifItem pack = new GifList.GifItem();
            pack.setTitle(title);
            pack.setImageUrl("cdn.example/gifs/" + title + ".gif");
            pack.addTags(new String[] {title + "_1.gif"});
            GifManager.getInstance().addRecentGif(pack);
        }
        ExpressionMarketActivity market = Robolectric.buildActivity(ExpressionMarketActivity.class).setup().get();
        ((ViewPager) market.findViewById(R.id.expression_selection_pager)).setCurrentItem(ExpressionMarketActivity.TAB_MY);
        // Idles the looper so the "my packs" page builds its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        DragSortListView list = (DragSortListView) market.findViewById(R.id.expression_my_list_id);
        assertEquals(3, list.getChildCount());

        // The newest pack, dragged by its handle onto the last row.
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.expression_sort_item_sort_icon);
        Rect box = new Rect();
        // Maps the handle's drawing rect into the row's coordinates. Adding the row's left gives
        // an x inside the list that lands on the handle, where the drag has to start.
        handle.getDrawingRect(box);
        ((ViewGroup) first).offsetDescendantRectToMyCoords(handle, box);
        int x = first.getLeft() + box.centerX();
        int fromY = (first.getTop() + first.getBottom()) / 2;
        int toY = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, fromY);
        // A move to the midpoint first lets the drag pass between rows rather than jump straight
        // to the target.
        touch(list, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(list, MotionEvent.ACTION_MOVE, x, toY);
        touch(list, MotionEvent.ACTION_UP, x, toY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("乙", "甲", "丙"), titles());
        // The keyboard's GIF panel follows the order.
        assertEquals(List.of("乙_1.gif"), GifManager.getInstance().getGifNames2(1));

        Button delete = (Button) market.findViewById(R.id.expression_my_delete_bt);
        assertFalse(delete.isEnabled());
        // Checking row 1 (甲) enables delete. After the confirm, 乙 and 丙 remain and delete is
        // disabled again, since nothing is checked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(delete.isEnabled());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("乙", "丙"), titles());
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(delete.isEnabled());
    }
}
