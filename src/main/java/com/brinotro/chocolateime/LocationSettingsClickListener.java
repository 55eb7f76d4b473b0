/*
 * Opens the system location source settings screen in a new task, started from ChocolateIME's app
 * context, when the dialog button is clicked.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    LocationSettingsClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChocolateIME.appContext.startActivity(new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
