/*
 * Checks that tool rows can be reordered by dragging only while the tool sort screen is in sort
 * mode. Each test starts from a freshly built activity with the shared "changed" flag cleared. The
 * helpers read the visible row titles and send a synthetic press, move and release sequence to the
 * list at a row's drag handle. After a drag, the test compares the titles with the expected order
 * and with the order saved in ToolListSortStore.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tool list's rows are reordered by dragging their handles (DragSortListView, DragSortController). */
@RunWith(RobolectricTestRunner.class)
public class ToolSortActivityTest {

    private ToolSortActivity activity;
    private DragSortListView list;

    @Before
    public void setUp() {
        // The changed flag is static, so it would otherwise carry over from an earlier test and
        // hide whether this test's drag set it.
        ToolSortActivity.setChanged(false);
        activity = Robolectric.buildActivity(ToolSortActivity.class).setup().get();
        list = (DragSortListView) activity.findViewById(R.id.list_tool_sort);
        // Runs queued main-looper work so the list has laid out its rows before the test reads
        // them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects titles from the list's current child views, in screen order, skipping any child
     * without a title view.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tool_sort_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Presses where the row's drag handle is in sort mode and moves to another row. */
    private void drag(int from, int to) {
        // The handle's rectangle is taken in the row's own coordinates first, then moved into the
        // list's coordinates by adding the row's left edge.
        ViewGroup row = (ViewGroup) list.getChildAt(from);
        Rect handle = new Rect();
        View handleView = row.findViewById(R.id.lin_tool_sort_item_sort_icon);
        handleView.getDrawingRect(handle);
        row.offsetDescendantRectToMyCoords(handleView, handle);
        // With the handle shown, x is its centre. Otherwise x is a point 24 pixels inside the
        // row's right padding, so the press still lands on the row.
        int x = handleView.isShown() ? row.getLeft() + handle.centerX() : row.getRight() - row.getPaddingRight() - 24;
        int fromY = (row.getTop() + row.getBottom()) / 2;
        int toY = (list.getChildAt(to).getTop() + list.getChildAt(to).getBottom()) / 2;
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        // The midway move gives the list a step between start and end before it reaches the target
        // row's centre.
        touch(MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);
        // Lets the list finish handling the drop before the test reads the titles.
        idle();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both "now", and the meta state is 0.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void inSortModeDraggingARowMovesTheToolAndSavesTheOrder() {
        // The action bar's right button switches the screen into sort mode.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        idle();
        List<String> before = titles();
        // Sort mode shows each row's drag handle, and the drag must start on it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lin_tool_sort_item_sort_icon).getVisibility());

        drag(0, 2);

        List<String> expected = new ArrayList<String>(before);
        // For titles [A, B, C, D], remove(0) takes A, and add(2, A) gives [B, C, A, D].
        expected.add(2, expected.remove(0));
        assertEquals(expected, titles());
        assertTrue(ToolSortActivity.isChanged());
        // The saved list's third entry holds an index into TOOL_TITLES, which should name the tool
        // that was dropped there.
        int moved = ToolListSortStore.getInstance().loadToolList().get(2).getItemIndex();
        assertEquals(expected.get(2), activity.getString(com.brinotro.chocolateime.account.BaseItem.TOOL_TITLES[moved]));
    }

    @Test
    public void outsideSortModeRowsDoNotMove() {
        List<String> before = titles();
        // Without sort mode the same gesture must leave the order and the changed flag as they
        // were.
        drag(1, 3);
        assertEquals(before, titles());
        assertEquals(false, ToolSortActivity.isChanged());
    }
}
