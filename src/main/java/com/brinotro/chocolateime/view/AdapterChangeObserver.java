/*
 * Keeps an AdaptableHorizontalScrollView in step with its adapter. A data change and an
 * invalidation both make the view rebuild its children through populateViews.
 */
package com.brinotro.chocolateime.view;

import android.database.DataSetObserver;

class AdapterChangeObserver extends DataSetObserver {
    final AdaptableHorizontalScrollView scrollView;

    AdapterChangeObserver(AdaptableHorizontalScrollView sv) {
        this.scrollView = sv;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        scrollView.populateViews();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        scrollView.populateViews();
    }
}
