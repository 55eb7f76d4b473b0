/*
 * ClearAction that resets the recent symbols of type 0 and reloads symbol frequencies.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.RecentSymbols;
import com.brinotro.chocolateime.SymbolFrequencyManager;

    class ClearSettingsStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        ClearSettingsStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            // Removal comes before addDefaultSymbols, so the defaults added next are not wiped by
            // it.
            RecentSymbols.getInstance().removeAllOfType(0);
            RecentSymbols.getInstance().addDefaultSymbols();
            SymbolFrequencyManager.getInstance().load();
        }
    }
