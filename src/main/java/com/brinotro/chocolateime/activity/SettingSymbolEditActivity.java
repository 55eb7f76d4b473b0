/*
 * Wires the three list rows to one click handler. The handler maps the clicked row to a file name
 * and starts the editor with that name in the data-type extra.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinotro.octopusime.R;

/**
 * Lists the three symbol lists of the 9-key keyboard's symbol column. Each row opens
 * SymbolEditActivity on its list, named by the list's file.
 */
public class SettingSymbolEditActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_symbol_edit);
        setupActionBar();
        findViewById(R.id.rel_symbol_edit_cn).setOnClickListener(this);
        findViewById(R.id.rel_symbol_edit_en).setOnClickListener(this);
        findViewById(R.id.rel_symbol_edit_digital).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String dataType;
        switch (v.getId()) {
            case R.id.rel_symbol_edit_en:
                dataType = SymbolEditActivity.FILE_EN;
                break;
            case R.id.rel_symbol_edit_digital:
                dataType = SymbolEditActivity.FILE_DIGITAL;
                break;
            // Any id other than the English and digital rows falls to the Chinese list, and so
            // does the Chinese row itself.
            default:
                dataType = SymbolEditActivity.FILE_CN;
                break;
        }
        // Each click starts a new editor activity, and the data-type extra is the only thing this
        // intent passes to it.
        Intent intent = new Intent(this, SymbolEditActivity.class);
        intent.putExtra(SymbolEditActivity.EXTRA_DATA_TYPE, dataType);
        startActivity(intent);
    }
}
