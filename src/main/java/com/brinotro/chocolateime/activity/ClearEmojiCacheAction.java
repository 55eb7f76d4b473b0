/*
 * Clear action whose execute call empties the cache of the EmojiManager singleton. It stores its
 * ClearUserDataAndCache owner but never reads it.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.EmojiManager;

class ClearEmojiCacheAction implements ClearUserDataAndCache.ClearAction {
    final ClearUserDataAndCache cache;

    ClearEmojiCacheAction(ClearUserDataAndCache cache) {
        this.cache = cache;
    }

    @Override
    public void execute() {
        EmojiManager.getInstance().clearCache();
    }
}
