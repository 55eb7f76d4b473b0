/*
 * Shows a warning dialog shortly after the screen opens and offers a way to switch to another
 * input method. onCreate loads screen metrics, sets the layout, and posts MSG_SHOW_WARNING with a
 * 200 ms delay to a LowVersionHandler that holds this activity. showWarningDialog builds the
 * dialog with confirm and cancel listeners, each of which receives the activity.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.octopusime.R;

import java.util.List;

public class LowVersionApiActivity extends BaseActivity {

    private static final int MSG_SHOW_WARNING = 0;
    public static final String EXTRA_MESSAGE = "message_string";

    private Handler handler = new LowVersionHandler(this);
    private CustomDialog warningDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChocolateIME.loadScreenMetrics();
        setContentView(R.layout.low_version_api_activity);
        // The 200 ms delay lets the dialog be built after onCreate has returned, not during it.
        this.handler.sendEmptyMessageDelayed(MSG_SHOW_WARNING, 200L);
    }

    final void showWarningDialog() {

        warningDialog = new CustomDialog(this);
        warningDialog.setMessage(getString(R.string.warning));

        int message = R.string.no_official_version_warning;
        warningDialog.showMessage(getString(message));
        warningDialog.setPositiveButton(R.string.ok, new LowVersionConfirmListener(this));
        warningDialog.setNegativeButton(R.string.cancel, new LowVersionExitDialogListener(this));
        warningDialog.show();
    }

    final void switchInputMethod() {

        // The input method service object comes from the application, cast to ChocolateIME. When
        // it is null, no switch is attempted.
        LatinIME ime = ((ChocolateIME)getApplication()).getLatinIME();
        if (ime != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
            // Uses the first entry of the enabled list, in the order that InputMethodManager
            // returns it.
            ime.switchInputMethod(imis.get(0).getId());
        }
    }
}
