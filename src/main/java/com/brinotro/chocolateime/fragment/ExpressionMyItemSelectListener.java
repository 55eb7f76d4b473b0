/*
 * Selection-mode click handler for saved GIFs. It toggles the tapped item's image URL in the
 * fragment's selectedUrls, enables the delete button only while something is selected, and redraws
 * the list.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.util2.UiUtils;

/**
 * 项目选择模式：标记删除
 */
class ExpressionMyItemSelectListener implements AdapterView.OnItemClickListener {

    final ExpressionMyFragment fragment;

    ExpressionMyItemSelectListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (fragment.expressionAdapter != null) {
            String url = UiUtils.prependBaseUrl(((GifList.GifItem) fragment.expressionAdapter
                    .getItem(position)).getImageUrl(), "http://");
            if (fragment.selectedUrls.contains(url)) {
                fragment.selectedUrls.remove(url);
            } else {
                fragment.selectedUrls.add(url);
            }

            // For example, selecting one item enables delete, and deselecting it brings the size
            // back to 0 and disables delete.
            if (fragment.selectedUrls.size() == 0) {
                fragment.deleteButton.setEnabled(false);
            } else {
                fragment.deleteButton.setEnabled(true);
            }
            fragment.expressionAdapter.notifyDataSetChanged();
        }
    }
}
