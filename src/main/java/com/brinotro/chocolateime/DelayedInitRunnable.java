/*
 * Performs deferred engine startup. The engine is initialized with the app files directory, then
 * cloud, scene word and user data are loaded. Only after that is the engine-ready listener, if
 * set, notified, followed by LuckyDrawNotifier.check.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.CloudWordManager;
import com.brinotro.chocolateime.cloudword.SceneWordManager;

class DelayedInitRunnable implements Runnable {
    final LatinIME ime;

    DelayedInitRunnable(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void run() {
        Engine.getInstance().initialize(ime.getApplicationContext().getFilesDir().toString());
        // The readings the cloud and scene words are encoded with, and the scene words' store.
        Engine.loadCloudEncodeData(ime);
        SceneWordManager.getInstance().init();
        CloudWordManager.getInstance().onResume();
        ime.dictionaryEngine.loadUserData(ime.getApplicationContext());
        if (LatinIME.engineReadyListener != null) {
            LatinIME.engineReadyListener.onEngineReady();
        }
        LuckyDrawNotifier.check(ime);
    }
}
