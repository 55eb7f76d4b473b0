/*
 * Clear action whose execute call passes type 4 to removeAllOfType on the RecentSymbols singleton.
 * It stores its ClearUserDataAndCache owner but never reads it.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.RecentSymbols;

class ClearRecentSymbolsAction implements ClearUserDataAndCache.ClearAction {
    final ClearUserDataAndCache cache;

    ClearRecentSymbolsAction(ClearUserDataAndCache cache) {
        this.cache = cache;
    }

    @Override
    public void execute() {
        RecentSymbols.getInstance().removeAllOfType(4);
    }
}
