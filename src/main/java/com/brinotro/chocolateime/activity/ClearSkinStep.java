/*
 * ClearAction that removes all recent symbols of type 2 from the shared RecentSymbols instance.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.RecentSymbols;

    class ClearSkinStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        ClearSkinStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            RecentSymbols.getInstance().removeAllOfType(2);
        }
    }
