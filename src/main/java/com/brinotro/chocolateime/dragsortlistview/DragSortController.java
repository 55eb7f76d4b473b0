package com.brinotro.chocolateime.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Turns touches on a DragSortListView into drags: a touch on a row's drag handle lifts the row,
 * the float view follows the finger, and lifting the finger drops the row where it is or, when
 * removal is on, removes a row slid more than half the list's width sideways. Set it as the
 * list's float view manager and as its touch listener; subclasses make the float views.
 */
public class DragSortController implements View.OnTouchListener {

    /**
     * Drag start modes for c(int): on the touch itself, or once the finger moves past the touch
     * slop.
     */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    /**
     * The remove mode for b(int) in which a row is removed by sliding it off sideways.
     */
    public static final int FLING_REMOVE = 0;

    private final DragSortListView listView;
    private final int touchSlop;

    private int dragHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int removeMode = FLING_REMOVE;
    private int dragInitMode = ON_DOWN;

    private int hitPos = -1;
    private int downX;
    private int downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * The id of the view in each row that a drag starts from; 0 makes the whole row the handle.
     */
    public void d(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    /**
     * Whether rows can be dragged to a new place.
     */
    public void a(boolean enabled) {
        sortEnabled = enabled;
    }

    /**
     * Whether rows can be removed; see b(int).
     */
    public void b(boolean enabled) {
        removeEnabled = enabled;
    }

    /**
     * How rows are removed; FLING_REMOVE is the only mode.
     */
    public void b(int mode) {
        removeMode = mode;
    }

    /**
     * When a drag starts: ON_DOWN or ON_DRAG.
     */
    public void c(int mode) {
        dragInitMode = mode;
    }

    /**
     * The float view that follows the finger for the row at position. By default a new view for
     * that row from the list's adapter.
     */
    public View a(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Called when the float view is no longer drawn.
     */
    public void a(View floatView) {
    }

    /**
     * The position of the row a touch would start to drag, or -1 for none. By default the row
     * whose drag handle is under the touch.
     */
    public int a(MotionEvent ev) {
        return c(ev);
    }

    /**
     * The position of the row whose visible drag handle is under the touch, or -1.
     */
    public int c(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return -1;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        if (handle != row) {
            ((ViewGroup) row).offsetDescendantRectToMyCoords(handle, r);
        }
        r.offset(row.getLeft(), row.getTop());
        return r.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            hitPos = (sortEnabled || removeEnabled) ? a(ev) : -1;
            if (hitPos != -1 && dragInitMode == ON_DOWN) {
                startDrag(ev);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (listView.isDragging()) {
                listView.moveFloat(x, sortEnabled ? y : downY, removeEnabled);
            } else if (hitPos != -1
                    && (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop)) {
                startDrag(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            hitPos = -1;
            if (listView.isDragging()) {
                boolean remove = removeEnabled && removeMode == FLING_REMOVE
                        && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(listView.getFloatX()) > listView.getWidth() / 2;
                listView.stopDrag(remove);
                return true;
            }
            break;
        }
        return listView.isDragging();
    }

    /**
     * Starts the drag at the touch point and cancels the list's own handling of the gesture, so
     * it neither scrolls nor clicks a row.
     */
    private void startDrag(MotionEvent ev) {
        if (listView.startDrag(hitPos, downX, downY)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            listView.onTouchEvent(cancel);
            cancel.recycle();
            listView.moveFloat((int) ev.getX(), sortEnabled ? (int) ev.getY() : downY, removeEnabled);
        }
    }
}
