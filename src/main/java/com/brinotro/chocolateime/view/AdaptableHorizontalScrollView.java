/*
 * Horizontal scroll view that fills its single ViewGroup child from a ListAdapter. setAdapter
 * registers adapterObserver and calls populateViews, which trims, reuses or adds children to match
 * the adapter and gives each child a ScrollItemClickListener holding its index.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

public class AdaptableHorizontalScrollView extends HorizontalScrollView {

    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public interface OnItemClickListener {
        public void onItemClick(AdaptableHorizontalScrollView view, View v,
                int index, long id);
    }

    private ViewGroup container;
    private DataSetObserver adapterObserver = new AdapterChangeObserver(this);
    ListAdapter adapter;

    public AdaptableHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public AdaptableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdaptableHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Caches the only child on first use and throws IllegalArgumentException if there is not
     * exactly one child or it is not a ViewGroup. Once cached, the child is not checked again, so
     * the layout must hold that child before the first population.
     */
    private void ensureContainer() {
        if (container == null) {
            if (getChildCount() != 1) {
                throw new IllegalArgumentException(
                        "ScrollView must have ONE view group child");
            } else if (!(getChildAt(0) instanceof ViewGroup)) {
                throw new IllegalArgumentException(
                        "ScrollView must have ONE view group child");
            } else {
                container = (ViewGroup) getChildAt(0);
            }
        }
    }

    /**
     * Moves the observer only when the adapter changes, but always repopulates. A new adapter must
     * be non-null, because registerDataSetObserver is called on it.
     */
    public void setAdapter(ListAdapter adapter) {
        if (adapter != this.adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(adapterObserver);
            }
            adapter.registerDataSetObserver(adapterObserver);
            this.adapter = adapter;
        }
        populateViews();
    }

    final synchronized void populateViews() {
        ensureContainer();
        if (adapter != null) {
            int count = 0;
            int containerCount = container.getChildCount();
            count = adapter.getCount();
            // Trailing extra children go first: 5 children and a count of 3 remove children 3 and
            // 4.
            if (containerCount > count) {
                container.removeViews(count, containerCount - count);
            }
            for (int i = 0; i < count; i++) {
                View view = null;
                // Existing children are offered as the convert view; if the adapter returns
                // another view, it replaces the old child at the same index.
                if (i < containerCount) {
                    View existing = container.getChildAt(i);
                    view = adapter.getView(i, existing, container);
                    if (view != existing) {
                        container.removeViewAt(i);
                        container.addView(view, i);
                    }
                } else {
                    view = adapter.getView(i, null, container);
                    container.addView(view);
                }
                // Listeners are rebuilt on every pass, so each one carries the child's current
                // index.
                view.setOnClickListener(new ScrollItemClickListener(this, view,
                        i));
            }
        }
        requestLayout();
    }
}
