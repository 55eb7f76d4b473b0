/*
 * Collects feedback text and a contact from two fields and can build a description of the device.
 * The text watchers and the submit listener each receive this activity. Taps on the background or
 * on either divider toggle the soft keyboard through onClick. buildDeviceInfo returns one line
 * with the model, resolution, Android release and app version.
 */
package com.brinotro.chocolateime.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    EditText feedbackInput;
    EditText contactInput;
    private Button submitButton;
    private View rootView;
    private View divider1;
    private View divider2;
    /** max content length */
    private static final int MAX_CONTENT_LENGTH = 150;

    /** max contact length */
    private static final int MAX_CONTACT_LENGTH = 32;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.feedback, null);
        rootView.setOnClickListener(this);
        setContentView(rootView);
        initViews();
    }

    private void initViews() {
        setupActionBar();
        feedbackInput = (EditText) findViewById(R.id.feedback);
        contactInput = (EditText) findViewById(R.id.contact);
        submitButton = (Button) findViewById(R.id.sumbit);
        divider1 = (View) findViewById(R.id.bt_division1);
        divider1.setOnClickListener(this);
        divider2 = (View) findViewById(R.id.bt_division2);
        divider2.setOnClickListener(this);
        feedbackInput.addTextChangedListener(new FeedbackContentWatcher(this));
        contactInput.addTextChangedListener(new FeedbackTitleWatcher(this));
        submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the root and the two dividers are registered with this listener. toggleSoftInput
        // with HIDE_NOT_ALWAYS flips the keyboard, so a tap while it is hidden may show it.
        if (v.getId() == rootView.getId() || v.getId() == divider1.getId() || v.getId() == divider2.getId()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * request body does not support special characters
     */
    final String buildDeviceInfo() {
        PackageManager packageManager = getPackageManager();
        // Version
        String version = "";
        // If the package lookup fails, the version stays empty and the rest of the string is still
        // built.
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = "Version" + " " + packInfo.versionName + " " + "Builder" + " " + packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Outside portrait the two metrics are swapped, so the report gives the portrait-oriented
        // size: for example, a landscape display measuring 1920 by 1080 gives width 1080 and
        // height 1920.
        int width = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ChocolateIME.appContext.getResources().getDisplayMetrics().widthPixels : ChocolateIME.appContext
                .getResources().getDisplayMetrics().heightPixels;
        int height = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ChocolateIME.appContext.getResources().getDisplayMetrics().heightPixels : ChocolateIME.appContext.getResources()
                .getDisplayMetrics().widthPixels;
        // For example: ----phone device = model, resolution = 1080*1920, android version =
        // release, application version = Version versionName Builder versionCode.
        return "----" + "phone device" + " = " + Build.MODEL + ", " + "resolution" + " = " + new StringBuffer(String.valueOf(width)).append("*").append(String.valueOf(height)) + ", "
                + "android version" + " = " + Build.VERSION.RELEASE + ", " + "application version" + " = " + version;
    }

}
