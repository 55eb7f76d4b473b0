/*
 * Opens the GIF detail view for one grid item on a long press. The item's file name is fixed when
 * the listener is created.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util.StoragePaths;

class GifPreviewLongClickListener implements View.OnLongClickListener {

    final GifPreviewActivity.GifAdapter outer;
    final String fileName;

    GifPreviewLongClickListener(GifPreviewActivity.GifAdapter outer, String fileName) {
        this.outer = outer;
        this.fileName = fileName;
    }

    @Override
    public boolean onLongClick(View view) {
        // The full path is the GIF preview directory followed by the stored file name.
        outer.activity.showGifDetail(view, StoragePaths.getGifPrePath() + fileName);
        // Returning false reports the long click as not consumed.
        return false;
    }
}
