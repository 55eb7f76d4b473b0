/*
 * Result callback for the GIF list request. It copies the request's GIFs into the fragment's
 * expressions and adapter, then sends handler message 0 to refresh the empty state.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

/**
 * GIF列表加载结果
 */
class GifLoadCallback implements ProtocolRunner.ResultCallback{
    final ExpressionListFragment fragment;

    final GifList gifList;

    GifLoadCallback(ExpressionListFragment f, GifList list) {
        fragment = f;
        gifList = list;
    }

    @Override
    public void onResult(int resultCode, AppException exception) {
        // resultCode is never checked, so this runs for every result.
        fragment.expressions = gifList.getGifs();
        fragment.adapter.setItems(fragment.expressions);

        fragment.handler.sendEmptyMessage(0);
    }
}
