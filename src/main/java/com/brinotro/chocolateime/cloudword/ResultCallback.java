/*
 * Feeds a task's non-empty word list into CloudWordManager's cache under ChocolateIME.syncLock,
 * setting the static loading flag first; null or empty lists are ignored.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine.FlagWord;

import java.util.List;

class ResultCallback implements CloudWordManager.Callback {
    final CloudWordManager manager;

    ResultCallback(CloudWordManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(String key, List<FlagWord> list) {
        if (list != null && list.size() > 0) {
            synchronized (ChocolateIME.syncLock) {
                CloudWordManager.loading = true;
                manager.storeResult(key, list);
            }
        }
    }
}
