package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.background.GradientBackground;

/**
 * 设置按键样式背景
 */
class KeyStyleItemClickListener implements AdapterView.OnItemClickListener {

    final ThemeCustomizeKeyStyleFragment fragment;

    KeyStyleItemClickListener(ThemeCustomizeKeyStyleFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Every adapter item is assumed to be a GradientBackground; any other type throws
        // ClassCastException here.
        GradientBackground drawable = (GradientBackground) fragment.adapter
                .getItem(position);
        // Only the corner radius comes from the chosen style; the current margin and bgColor are
        // kept.
        fragment.cornerRadius = drawable.getCornerRadius();
        fragment.updateKeyStyle(fragment.cornerRadius,fragment.margin,fragment.bgColor);
        fragment.host.putValue("theme.customize.key_style.background",fragment.keyStyle);
        fragment.adapter.notifyDataSetChanged();
    }
}
