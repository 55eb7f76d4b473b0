/*
 * ClearAction whose execute() delegates to cache.clearEngineCaches(); it keeps no state besides
 * the owning screen.
 */
package com.brinotro.chocolateime.activity;

    class UserDataStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        UserDataStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            cache.clearEngineCaches();
        }
    }
