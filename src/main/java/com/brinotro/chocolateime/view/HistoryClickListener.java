/*
 * Click on a GIF cell. It records the GIF under a type-4 key made of the path, an underscore and
 * the name. It then hands the file to GifManager.shareGif together with the input method's current
 * package name.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.RecentSymbols;
import com.brinotro.chocolateime.util.StoragePaths;

class HistoryClickListener implements View.OnClickListener {
    final EmojiPopupWindow.GifAdapter holder;
    final int position;

    HistoryClickListener(EmojiPopupWindow.GifAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            holder.owner.ime.notifyUserInteraction();
            RecentSymbols.getInstance().recordUsage(RecentSymbols.getInstance().buildKey(holder.gifPaths.get(position) + "_" + holder.gifNames.get(position), 4));
            // The local file is the GIF storage directory joined with the name. The path entry is
            // passed separately, along with the tab index last chosen in the selector.
            GifManager.shareGif(holder.owner.ime, holder.owner.ime.getCurrentPackageName(),
                    StoragePaths.getGifPath() + holder.gifNames.get(position),
                    holder.gifPaths.get(position),
                    holder.owner.lastSelectedIndex);
        } catch (Exception ignored) {
        }
    }
}
