/*
 * Wraps a tile's long press so it runs the item's own long-click listener when one exists.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.account.ToggleItem;

class MenuItemLongClickListener implements View.OnLongClickListener
{
    final CommonSettingPopup.SettingsAdapter adapter;
    final ToggleItem item;

    MenuItemLongClickListener(CommonSettingPopup.SettingsAdapter adapter, ToggleItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view)
    {
        View.OnLongClickListener longClickListener = item.getLongClickListener();
        if (longClickListener != null)
        {
            longClickListener.onLongClick(view);
            // Returning true marks the press consumed, so no click follows it.
            return true;
        } else
        {
            // Without a listener all popups close and false is returned, letting the platform
            // handle the press normally.
            PopupHelper.dismissAll();
            return false;
        }
    }
}
