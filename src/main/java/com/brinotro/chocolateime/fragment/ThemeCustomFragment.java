/*
 * Shows the user's own themes, read with CustomThemeEntity.loadFromSdcard, in a list that opens in
 * edit mode, on top of the list behaviour of ThemeSelectionFragment. Taps on the create icon go to
 * CustomizeClickListener. A REQUEST_CREATE_THEME result that carries a signature hands it to the
 * host ThemeBaseActivity through setThemeName.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.octopusime.R;

import java.util.List;

/**
 * Theme selection fragment listing custom themes.
 */
public class ThemeCustomFragment extends ThemeSelectionFragment {

    /**
     * Intent extra that must hold the new theme's signature in a successful REQUEST_CREATE_THEME
     * result.
     */
    public static final String SIGNATURE_EXTRA = "theme.signature";
    private boolean created = false;
    public static final int REQUEST_CREATE_THEME = 10000;

    public static ThemeCustomFragment newInstance() {
        return new ThemeCustomFragment();
    }

    @Override
    protected boolean isLocalOnly() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme_custom_fragment;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.theme_selection_custom_list_empty;
    }

    @Override
    protected int getFailedTextId() {
        return R.string.theme_selection_custom_list_load_failed;

    }

    @Override
    public String getTitle() {
        return ChocolateIME.appContext.getString(R.string.theme_selection_tab_custom);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CREATE_THEME:
                // A cancelled result or a missing intent is ignored; an OK result without a
                // signature throws IllegalArgumentException.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String signature = data.getStringExtra(SIGNATURE_EXTRA);

                    if (!TextUtils.isEmpty(signature)) {
                        ((ThemeBaseActivity) getBaseActivity()).setThemeName(signature);
                    } else {
                        throw new IllegalArgumentException(
                                "New theme's signature must be set to intent.");
                    }
                }
                break;
            default:
                // Any other request code goes to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected List<CustomThemeEntity> fetchThemes() {
        return CustomThemeEntity.loadFromSdcard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view is inflated from getLayoutId, which must contain theme_custom_create_icon,
        // because the click listener is set on it without a null check. The adapter is switched to
        // edit mode before the view is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View createLayout = view.findViewById(R.id.theme_custom_create_icon);
        createLayout.setOnClickListener(new CustomizeClickListener(this));

        // by default, open edit mode
        adapter.setEditMode(true);

        return view;
    }
}
