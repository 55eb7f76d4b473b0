/*
 * A LinearLayout of KeyButton children, one per key code, that forwards clicks to a single
 * OnKeyClickListener. setKeyLabel and setKeyIcon each build a new button with the theme's keyboard
 * background and key text colour, and add it with zero height and weight 1, so in a vertical
 * layout the buttons share the height equally. keyViews maps each code to its item so
 * setKeyVisibility and removeKey can find the button later. The listener is read at click time, so
 * it may be set before or after keys are added.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class ControllerKeyView extends LinearLayout {

    private OnKeyClickListener clickListener;

    private Resources resources;
    
    private Drawable background;
    
    /**
     * Keyed by key code; adding the same code again replaces the map entry, while the earlier
     * button remains a child view.
     */
    private Map<Integer, KeyItem> keyViews = new HashMap<Integer, KeyItem>();
    
    private static class KeyItem {
        int keyId;
        KeyButton view;
        CharSequence label;
        Drawable icon;
    }
    public ControllerKeyView(Context context) {
        this(context, null);
    }

    public ControllerKeyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resources = getResources();
        background = getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(UiUtils.applyColorFilterToDrawable(background));
        } else {
            setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(background));
        }
    }

    public void setOnKeyClickListener(OnKeyClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    /**
     * Codes with no entry are ignored.
     */
    public void setKeyVisibility(int keyCode, int visibility) {
        KeyItem item = keyViews.get(keyCode);
        if (item != null) {
            item.view.setVisibility(visibility);
        }
    }

    /**
     * Removes both the child view and the map entry; unknown codes are ignored.
     */
    public void removeKey(int keyCode) {
        KeyItem item = keyViews.get(keyCode);
        if (item != null) {
            removeView(item.view);
            keyViews.remove(keyCode);
        }
    }
    
    /**
     * Each call adds a new button; addKey does not use the index argument.
     */
    public void setKeyLabel(int keyCode, CharSequence label) {
        addKey(keyCode, -1, label, null);
    }
    
    public void setKeyIcon(int keyCode, Drawable icon) {
        addKey(keyCode, -1, null, icon);
    }

    public interface OnKeyClickListener {
        public boolean onKeyClick(int keyCode);
    }

    
    private void addKey(int keyId, int index, CharSequence label, Drawable icon) {
        KeyItem key = new KeyItem();
        key.keyId = keyId;
        key.label = label;
        key.icon = icon;
        KeyButton keyButton = new KeyButton(getContext());
        keyButton.setId(keyId);
        Drawable background = KeyboardTheme.keyboardBackground;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyButton.setBackground(UiUtils.applyColorFilterToDrawable(background));
        } else {
            keyButton.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(background));
        }
        keyButton.setTextColor(KeyboardTheme.keyTextColor);
        // A non-empty label wins over an icon; with neither, the button keeps its default label
        // and icon.
        if (label != null && label.length() > 0) {
            keyButton.setLabel(label);
            keyButton.setIcon(null);
        } else if (icon != null) {
            keyButton.setLabel("");
            keyButton.setIcon(icon);
        }
        keyButton.setOnClickListener(new KeyClickListener(keyId));
        keyViews.put(key.keyId, key);
        key.view = keyButton;
        // Full width, zero height and weight 1, so the layout divides the remaining space among
        // the buttons.
        addView(keyButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
    
    private Drawable highlightDrawable;
    
    /**
     * Each button gets its own listener that captures its code; the value returned by onKeyClick
     * is ignored.
     */
    private class KeyClickListener implements View.OnClickListener {
        private int keyCode;

        public KeyClickListener(int keyCode) {
            this.keyCode = keyCode;
        }

        @Override
        public void onClick(View view) {

            if (clickListener != null) {
                clickListener.onKeyClick(keyCode);
            }
        }

    }

}
