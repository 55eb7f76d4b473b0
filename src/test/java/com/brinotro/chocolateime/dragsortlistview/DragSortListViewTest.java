package com.brinotro.chocolateime.dragsortlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    private DragSortListView list;
    private final List<int[]> drops = new ArrayList<int[]>();

    /**
     * Set up as ToolSortActivity sets up its tool list: the controller is float view manager and
     * touch listener, with the same settings, and each row's handle starts its drag.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragSortListView(activity, null);
        List<String> tools = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            tools.add("tool " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, tools));
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                drops.add(new int[] { from, to });
            }
        });
        DragSortController controller = new DragSortController(list);
        controller.d(android.R.id.text1);
        controller.b(false);
        controller.a(true);
        controller.b(0);
        controller.c(1);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingARowByItsHandleDropsItOnTheRowUnderIt() {
        drag(2, 4);
        assertEquals(1, drops.size());
        assertEquals(2, drops.get(0)[0]);
        assertEquals(4, drops.get(0)[1]);
    }

    @Test
    public void noDropWhileDraggingIsOff() {
        list.setDragEnabled(false);
        drag(2, 4);
        assertEquals(0, drops.size());
    }

    private void drag(int from, int to) {
        int x = list.getWidth() / 2;
        int fromY = centerY(from);
        int toY = centerY(to);
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        touch(MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);
    }

    private int centerY(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2;
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
