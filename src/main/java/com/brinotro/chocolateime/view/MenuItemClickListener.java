/*
 * Wraps each tile's click: it notifies the IME first, runs the tile's own listener if the item has
 * one, and then dismisses every popup through PopupHelper, so the tile's action runs before the
 * popups close.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.account.ToggleItem;

class MenuItemClickListener implements View.OnClickListener
{
    final CommonSettingPopup.SettingsAdapter adapter;
    final ToggleItem item;

    MenuItemClickListener(CommonSettingPopup.SettingsAdapter adapter, ToggleItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        adapter.getPopup().ime.onCommonSettingClick();
        View.OnClickListener clickListener = item.getClickListener();
        if (clickListener != null)
        {
            clickListener.onClick(view);
        }
        PopupHelper.dismissAll();
    }
}
