/*
 * Result callback for loading key style drawables. Success fills the adapter from the loader and
 * resizes the grid, code 50000 is ignored, and other codes log the exception and show a
 * load-failure toast.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

/**
 * 按键样式列表加载结果
 */
class KeyStyleLoadListener implements ProtocolRunner.ResultCallback{
    final ThemeCustomizeKeyStyleFragment fragment;

    KeyStyleLoadListener(ThemeCustomizeKeyStyleFragment f) {
        fragment = f;
    }

    @Override
    public void onResult(int resultCode, AppException exception) {
        switch(resultCode) {
            case 0:
                fragment.adapter.replaceItems(fragment.loader.drawables);
                fragment.adapter.notifyDataSetChanged();
                fragment.adjustGridHeight(fragment.bgGrid);
                break;
            case 50000:
                break;
            default:
                Logger.info(exception);
                fragment.showToast(R.string.theme_customize_load_failed, 1);
                break;
        }
        // The loader is cleared for every result code, so the success branch must read its
        // drawables before this line.
        fragment.loader = null;
    }
}
