/*
 * ClearAction whose execute() delegates to cache.clearCloudWords(); it keeps no state besides the
 * owning screen.
 */
package com.brinotro.chocolateime.activity;

    class ClearFilesStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        ClearFilesStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            cache.clearCloudWords();
        }
    }
