/*
 * One ClearAction for ClearUserDataAndCache; executing it calls cache.resetLatinIme() and nothing
 * else, so its effect lies wholly in that method.
 */
package com.brinotro.chocolateime.activity;

    class ClearDatabaseStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        ClearDatabaseStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            cache.resetLatinIme();
        }
    }
