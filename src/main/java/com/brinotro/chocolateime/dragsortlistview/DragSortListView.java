package com.brinotro.chocolateime.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged to a new place, or slid off sideways to remove them. Its
 * DragSortController, set both as float view manager and as touch listener, starts each drag and
 * moves it; this list draws the floating copy of the row and reports where it was dropped.
 */
public class DragSortListView extends ListView {

    /**
     * from and to are list positions: the dragged row's, and the row's it was dropped on.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;

    /**
     * The floating copy of the dragged row, its list position, and its top-left corner in the
     * list's coordinates.
     */
    private View floatView;
    private int srcPos;
    private int floatX;
    private int floatY;

    /**
     * Where the finger holds the float view, measured from its top-left corner.
     */
    private int touchOffsetX;
    private int touchOffsetY;

    private boolean removing;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    /**
     * While false no drag starts; a drag already running goes on.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Removes the row at which through the RemoveListener. The listener may call this again for
     * the same row; that call does nothing.
     */
    public void b(int which) {
        if (removing) {
            return;
        }
        removing = true;
        if (removeListener != null) {
            removeListener.remove(which);
        }
        removing = false;
    }

    /**
     * Drops any drag in progress, since the rows are about to change, and lays the rows out again.
     */
    public void refresh() {
        clearFloatView();
        requestLayout();
    }

    boolean isDragging() {
        return floatView != null;
    }

    /**
     * Lifts the row at position under the finger at (x, y). Returns false when dragging is off,
     * the row is not on screen or the controller gives no float view.
     */
    boolean startDrag(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || floatViewManager == null || floatView != null || row == null) {
            return false;
        }
        View v = floatViewManager.a(position);
        if (v == null) {
            return false;
        }
        v.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        v.layout(0, 0, row.getWidth(), row.getHeight());
        floatView = v;
        srcPos = position;
        touchOffsetX = x - row.getLeft();
        touchOffsetY = y - row.getTop();
        moveFloat(x, y, false);
        return true;
    }

    /**
     * Moves the float view with the finger: up and down, and sideways too when sideways is set.
     * Near the top or bottom edge the list scrolls to bring more rows in.
     */
    void moveFloat(int x, int y, boolean sideways) {
        floatX = sideways ? x - touchOffsetX : 0;
        floatY = y - touchOffsetY;
        int edge = getHeight() / 6;
        if (y < edge) {
            scrollListBy(-floatView.getHeight() / 4);
        } else if (y > getHeight() - edge) {
            scrollListBy(floatView.getHeight() / 4);
        }
        invalidate();
    }

    /**
     * Ends the drag. With remove set the row is removed; otherwise the DropListener gets the
     * position of the row under the float view's centre, or of the first or last row on screen
     * when the centre is above or below them.
     */
    void stopDrag(boolean remove) {
        if (floatView == null) {
            return;
        }
        int from = srcPos;
        int centerY = floatY + floatView.getHeight() / 2;
        int to = pointToPosition(getWidth() / 2, centerY);
        if (to == INVALID_POSITION) {
            to = centerY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        clearFloatView();
        if (remove) {
            b(from);
        } else if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    /**
     * How far the float view has been slid sideways, in pixels.
     */
    int getFloatX() {
        return floatX;
    }

    private void clearFloatView() {
        if (floatView != null) {
            floatViewManager.a(floatView);
            floatView = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatX, floatY);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
