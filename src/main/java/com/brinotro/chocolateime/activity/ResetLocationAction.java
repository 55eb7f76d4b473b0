/*
 * Clear action whose execute call runs the static LocationService.reset. It stores its
 * ClearUserDataAndCache owner but never reads it.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.state.LocationService;

class ResetLocationAction implements ClearUserDataAndCache.ClearAction {
    final ClearUserDataAndCache cache;

    ResetLocationAction(ClearUserDataAndCache cache) {
        this.cache = cache;
    }

    @Override
    public void execute() {
        LocationService.reset();
    }
}
