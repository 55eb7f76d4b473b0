/*
 * ClearAction whose execute() delegates to cache.clearContactsData(); it keeps no state besides
 * the owning screen.
 */
package com.brinotro.chocolateime.activity;

    class ClearPrefsStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        ClearPrefsStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            cache.clearContactsData();
        }
    }
