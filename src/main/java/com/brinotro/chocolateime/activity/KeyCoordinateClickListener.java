/*
 * Advances the key coordinate generator one step, but only once the activity holds an input method
 * instance.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.Toast;

class KeyCoordinateClickListener implements View.OnClickListener {
    final KeyCoordinateGenActivity activity;

    KeyCoordinateClickListener(KeyCoordinateGenActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if(this.activity.latinIME != null) {
            this.activity.advanceStep();
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity, "Please show keyboard once.", 0).show();
        }

    }
}
