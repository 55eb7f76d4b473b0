package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.List;

/**
 * A drop-down menu of text entries under an anchor view. Tapping an enabled entry closes the menu
 * and hands the entry to the item listener; a disabled entry shows greyed and does nothing.
 */
public class ActionPopupMenu extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem2 item);
    }

    /**
     * What the item listener receives: the entry's id.
     */
    public interface MenuItem2 {
        int getId();
    }

    public static class MenuEntry implements MenuItem2 {
        final int id;
        final String title;
        final boolean enabled;

        public MenuEntry(int id, String title, boolean enabled) {
            this.id = id;
            this.title = title;
            this.enabled = enabled;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    private final LinearLayout itemContainer;
    private OnMenuItemClickListener itemListener;

    /**
     * width is the menu's width in pixels.
     */
    public ActionPopupMenu(Context context, int width) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_menu, null), width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        itemContainer = (LinearLayout) getContentView();
        // With a background, a touch outside the menu closes it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setItemListener(OnMenuItemClickListener listener) {
        itemListener = listener;
    }

    /**
     * Replaces the entries, in list order.
     */
    public void setItems(List<MenuEntry> items) {
        itemContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemContainer.getContext());
        for (MenuEntry entry : items) {
            TextView row = (TextView) inflater.inflate(R.layout.popup_menu_item, itemContainer, false);
            row.setText(entry.title);
            row.setEnabled(entry.enabled);
            row.setOnClickListener(new EntryClickListener(entry));
            itemContainer.addView(row);
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private class EntryClickListener implements View.OnClickListener {
        private final MenuEntry entry;

        EntryClickListener(MenuEntry entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            if (itemListener != null) {
                itemListener.onMenuItemClick(entry);
            }
        }
    }
}
