package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择字体
 */
class KeyTextFontClickListener implements AdapterView.OnItemClickListener {
    final ThemeCustomizeKeyTextFragment fragment;

    KeyTextFontClickListener(ThemeCustomizeKeyTextFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // fontIndex is set first; the adapter refresh and the reported value both come after it.
        fragment.fontIndex = fragment.fontAdapter.getFontIndex(position);
        fragment.fontAdapter.notifyDataSetChanged();
        fragment.host.putValue("theme.customize.key_text.font",fragment.fontIndex);
    }
}
