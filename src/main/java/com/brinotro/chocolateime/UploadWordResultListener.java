/*
 * Reports the result of a word upload. The return code picks a message and whether it appears as
 * an alert dialog, a cloud alert dialog or a toast. Success marks the word as uploaded in the
 * candidate view and records action 10. Code 745 also sets forceUpdateRequired and requests a
 * version update, while 600000 shows its own dialog and returns.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.WordUploadManager;
import com.brinotro.octopusime.R;

class UploadWordResultListener implements WordUploadManager.UploadCallback {
    final LatinIME ime;

    UploadWordResultListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onResult(int rc, WordUploadManager.UploadRequest req) {
        // The text starts from this template, filled with the quoted tag and the grid label. Later
        // cases either append a reason to it or replace it.
        int res = rc == 0 ? R.string.upload_word_successed_format : R.string.upload_word_failed_format;

        String uploadResult = String.format(ime.getString(res), "\"" + req.getTag() + "\"",
                ime.getString(R.string.scene_sensitive_grid));
        // type 0: plain alert dialog, type 1: cloud function alert dialog
        int type = 0;
        boolean showDialog = true;
        switch (rc) {
            case 0:
                if (ime.candidateView != null) {
                    ime.candidateView.markUploadedWord(req.getTag(), true);
                }
                ime.recordAction(10);
                showDialog = false;
                type = 0;
                break;
            case 744:
                uploadResult = ime.getString(R.string.alert_cloud_url_path_invalid);
                type = 1;
                showDialog = false;
                break;
            case 745:
                LatinIME.forceUpdateRequired = true;
                ime.requestVersionUpdate();
                uploadResult = ime.getString(R.string.alert_force_update_version);
                type = 1;
                break;
            case 746:
                uploadResult = ime.getString(R.string.alert_cloud_function_unuseable_need_update_version);
                type = 1;
                showDialog = false;
                break;
            case 747:
                uploadResult = ime.getString(R.string.alert_cloud_function_limit_try_it_later);
                type = 1;
                showDialog = false;
                break;
            // Location failures reach the dialog only while showUploadFailDialog is set. For
            // example, the first 300000 shows a dialog and clears the flag, so the next one
            // becomes a toast.
            case 200000:
                uploadResult += "! " + ime.getString(R.string.upload_word_failed_reason_location) + ", "
                        + ime.getString(R.string.upload_word_failed_reason_location_try_gps) + ".";
                showDialog = ime.showUploadFailDialog;
                type = 0;
                break;
            case 300000:
                uploadResult += "! " + ime.getString(R.string.upload_word_failed_reason_location) + ", "
                        + ime.getString(R.string.upload_word_failed_reason_location_try_network) + ".";
                showDialog = ime.showUploadFailDialog;
                type = 0;
                break;
            case 400000:
                uploadResult += "! " + ime.getString(R.string.upload_word_failed_reason_location) + ", "
                        + ime.getString(R.string.upload_word_failed_reason_location_try_setting) + ".";
                showDialog = ime.showUploadFailDialog;
                type = 0;
                break;
            case 600000:
                ime.showAlertDialog(ime.getString(R.string.upload_scene_word_fail),
                        ime.getString(R.string.upload_word_failed_reason_location_not_allowed));
                return;
            // Any unlisted failure code appends the network reason and is toasted.
            default:
                uploadResult += "! " + ime.getString(R.string.upload_word_failed_reason_network) + ".";
                showDialog = false;
                type = 0;
                break;
        }

        // Cases 744, 746 and 747 set type 1 but end as toasts, so the cloud alert dialog appears
        // only for 745.
        if (showDialog) {
            if (type == 0) {
                ime.showAlertDialog(ime.getString(R.string.upload_scene_word_fail), uploadResult);
            } else {
                ime.showCloudAlertDialog(ime.getString(R.string.upload_scene_word_fail), uploadResult);
            }
            // Every dialog shown here clears the flag, the 745 cloud dialog included.
            ime.showUploadFailDialog = false;
        } else {
            ChocolateIME.showToast(uploadResult);
        }
    }
}
