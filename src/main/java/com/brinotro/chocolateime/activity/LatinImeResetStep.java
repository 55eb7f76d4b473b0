/*
 * ClearAction that calls the static LatinIME.clearUserData(); the owning screen it stores is not
 * used by execute().
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.LatinIME;

    class LatinImeResetStep implements ClearUserDataAndCache.ClearAction {

        final ClearUserDataAndCache cache;

        LatinImeResetStep(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void execute() {
            LatinIME.clearUserData();
        }
    }
