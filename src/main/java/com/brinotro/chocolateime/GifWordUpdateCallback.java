/*
 * Merges a downloaded GIF word list into the database after DownloadManager reports status 4098.
 * Each database row that is not matched in the JSON list is deleted; a matched JSON entry inherits
 * the row's id, time and frequency, so saving it keeps the local usage data. Every JSON entry is
 * then saved.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.List;

class GifWordUpdateCallback implements StatusListener {
    final GifWordUpdateChecker checker;
    /**
     * The server timestamp that GifWordUpdateChecker compared; stored as the update time on
     * completion.
     */
    final long timestamp;

    GifWordUpdateCallback(GifWordUpdateChecker checker, long timestamp) {
        this.checker = checker;
        this.timestamp = timestamp;
    }

    @Override
    public void onStatus(int statusCode, int errorCode, String[] downloadUrl) {
        if (statusCode == 4098) {
            // The update time is written before the file is parsed.
            AppSettings.putLong("time_update_gifword", timestamp);
            // The file name is appended to the storage path with no separator added.
            List<GifEntity> gifListJson = GifEntity.loadFromFile(StoragePaths.getPublicStoragePath() + "gifWords.json");
            List<GifEntity> gifListDb = DbManager.getInstance(ChocolateIME.appContext).findAll(GifEntity.class);

            if (gifListDb != null) {
                for (GifEntity localEntity : gifListDb) {
                    // Matching is decided by GifEntity.in; a null result means the row is absent
                    // from the new list.
                    GifEntity jsonEntity = GifEntity.in(localEntity, gifListJson);

                    if (jsonEntity == null) {
                        DbManager.getInstance(ChocolateIME.appContext).deleteById(GifEntity.class, Integer.valueOf(localEntity.getId()));
                    } else {
                        // Copying the id onto the JSON entry makes the later save refer to the
                        // existing row.
                        jsonEntity.setId(localEntity.getId());
                        jsonEntity.setTime(localEntity.getTime());
                        jsonEntity.setFrequency(localEntity.getFrequency());
                    }
                }
            }

            // Includes entries new to the database, which are saved without an inherited id.
            for (GifEntity jsonEntity : gifListJson) {
                DbManager.getInstance(ChocolateIME.appContext).saveEntity(jsonEntity);
            }
        }

    }
}
