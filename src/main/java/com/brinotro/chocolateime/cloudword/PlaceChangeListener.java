/*
 * Location-change hook installed by SceneWordManager.init. It clears the new-scene-word flag and,
 * on Wi-Fi only, starts a non-silent server check for the new place.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;

class PlaceChangeListener implements LocationService.LocationChangeListener {

    final SceneWordManager parent;
    
    PlaceChangeListener(SceneWordManager parent) {
        this.parent = parent;
    }
    
    @Override
    public void onLocationChanged() {
        AppSettings.setHasNewSceneWord(false);
        if (NetworkState.isWifi()) {
            Logger.info("placeChanged", "PlaceChanged");
            // ACTION_CLICK only asks the server; a positive answer raises the flag again and
            // broadcasts the click-to-download action.
            parent.requestScene(SceneWordManager.ACTION_CLICK, false);
        }
    }

}
