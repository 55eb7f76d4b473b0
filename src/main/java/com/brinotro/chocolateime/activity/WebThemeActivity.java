/*
 * Activity that only runs BaseActivity's onCreate and sets no layout of its own.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;

public class WebThemeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
