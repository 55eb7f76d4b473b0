/*
 * Item click listener for the saved expressions list. Its handler is empty, so taps it receives do
 * nothing.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击列表项
 */
class ExpressionMyItemClickListener implements AdapterView.OnItemClickListener {
    final ExpressionMyFragment fragment;

    ExpressionMyItemClickListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
