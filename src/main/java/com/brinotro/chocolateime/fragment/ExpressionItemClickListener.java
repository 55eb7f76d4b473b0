/*
 * Item click handler for the online expression list that stores the tapped GIF in GifManager's
 * static currentGif and opens GifPreviewActivity.
 */
package com.brinotro.chocolateime.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.activity.GifPreviewActivity;
import com.brinotro.chocolateime.net.request.GifList;

/**
 * 选择表情
 */
class ExpressionItemClickListener implements AdapterView.OnItemClickListener {
    final ExpressionListFragment fragment;

    ExpressionItemClickListener(ExpressionListFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks before the list has loaded are ignored.
        if (fragment.expressions != null) {
            // The intent carries no extras, and currentGif is set before startActivity is called.
            GifManager.currentGif = (GifList.GifItem) fragment.expressions.get(position);
            fragment.startActivity(new Intent(fragment.getActivity(),
                    GifPreviewActivity.class));
        }
    }
}
