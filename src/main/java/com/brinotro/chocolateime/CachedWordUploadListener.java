/*
 * Turns a location word upload result into local state. A request with a hint becomes a scene
 * word, but only on success. Any other request is cached with its outcome and reported by toast,
 * unless certain location failures show an alert dialog instead. The pinyin code and location key
 * are derived from the request before either path runs.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.WordUploadManager;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class CachedWordUploadListener implements WordUploadManager.UploadCallback {
    final LatinIME ime;

    CachedWordUploadListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onResult(int rc, WordUploadManager.UploadRequest req) {
        boolean success = rc == 0;
        int res = success ? R.string.upload_word_successed_format : R.string.upload_word_failed_format;
        // The template gets the tag wrapped in double quotes plus the grid label, so a tag abc is
        // inserted as "abc".
        String uploadResult = String.format(ime.getString(res), "\"" + req.getTag() + "\"",
                ime.getString(R.string.scene_sensitive_grid));
        String streetName = req.getHint();
        String pinyin = Engine.hanziPinyinToCode(req.getKey(), req.getExtra());
        String latlng = LocationService.getInstance().formatKey(req.getCoordX(), req.getCoordY());
        // A request with a hint never reaches the caching, toast or dialog steps below.
        if (streetName != null) {
            if (!success) {
                return;
            }
            ime.addSceneWord(pinyin, streetName, latlng);
            ime.recordAction(10);
            return;
        }
        boolean dialogShown = false;
        if (!success) {
            switch (rc) {
                case 200000:
                case 300000:
                case 400000:
                    // The flag lets a location failure raise a dialog only while it is set. It is
                    // cleared here, so a later 200000, 300000 or 400000 gets the cached-hint toast
                    // instead.
                    if (ime.showUploadFailDialog) {
                        uploadResult += "! " + ime.getString(R.string.upload_word_failed_reason_location) + ", "
                                + ime.getString(R.string.upload_word_failed_reason_location_try_setting) + ".";
                        ime.showAlertDialog(ime.getString(R.string.upload_scene_word_fail), uploadResult);
                        ime.showUploadFailDialog = false;
                        dialogShown = true;
                        break;
                    }
                    uploadResult = ime.getString(R.string.upload_word_failed_reason_location_cached_hint);
                    break;
                case 600000:
                    ime.showAlertDialog(ime.getString(R.string.upload_scene_word_fail),
                            ime.getString(R.string.upload_word_failed_reason_location_not_allowed));
                    dialogShown = true;
                    break;
                default:
                    uploadResult = ime.getString(R.string.upload_word_failed_reason_network_cached_hint);
                    break;
            }
        }
        // When a dialog was shown, nothing is cached or toasted. Otherwise the word is cached with
        // its success state, failed uploads included.
        if (!dialogShown) {
            ime.addCachedSceneWord(req.getKey(), pinyin, req.getExtra(), latlng, success);
            if (ime.candidateView != null) {
                ime.candidateView.refreshSceneWords();
            }
            UiUtils.showToastBottom(ime.getApplicationContext(), uploadResult, 1);
            if (success) {
                ime.recordAction(10);
            }
        }
    }
}
