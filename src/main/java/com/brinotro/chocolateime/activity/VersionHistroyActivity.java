/*
 * Shows the release notes. onCreate sets the layout, and initViews then sets the title and action
 * bar and puts the text of the ReleaseNote.txt asset into the version title view.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

public class VersionHistroyActivity extends BaseActivity {
    private static final String RELEASE_NOTE_FILE = "ReleaseNote.txt";

    private TextView versionTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_histroy);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.version_histroy);
        setupActionBar();
        versionTitleView = (TextView)findViewById(R.id.version_title);
        versionTitleView.setText(loadReleaseNote());
    }

    /**
     * Reads the asset through FileUtils.readAssetText, with this activity as the context.
     */
    private String loadReleaseNote() {
        return FileUtils.readAssetText(this, RELEASE_NOTE_FILE);
    }

}
