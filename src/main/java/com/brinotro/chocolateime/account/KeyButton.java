/*
 * Describes one keyboard toolbar or toggle button with an integer code, a type, an icon and click
 * and long-click listeners. Buttons are built only through the static factories, which call the
 * private constructor; it stores the values and resolves the icon at once from KeyboardTheme
 * arrays indexed by code. Default-type icons pass through selectDrawable, which reads current
 * AppSettings, so calling loadIcon again refreshes the icon after a setting changes.
 */
package com.brinotro.chocolateime.account;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;

public class KeyButton extends BaseItem {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TOGGLE = 1;
    public static final int TYPE_OPTION = 2;
    public static final int TYPE_EXTRA = 3;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    /**
     * Copies the length of BaseItem.ITEMS once, when the class is initialized.
     */
    public static final int ITEM_COUNT;
    public static final int[] TYPE_ORDER = {1, 0, 2};
    private String title;
    private Drawable icon;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private int code;
    private int type;

    static {
        ITEM_COUNT = BaseItem.ITEMS.length;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return this.longClickListener;
    }

    public int getCode() {
        return this.code;
    }

    public int getType() {
        return this.type;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Because loadIcon runs here, the KeyboardTheme array for this type must already hold an entry
     * for this code when a button is created.
     */
    private KeyButton(int type, int code, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super();
        this.code = code;
        this.type = type;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.loadIcon();
    }

    public static KeyButton createWithLongClick(int code, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        return new KeyButton(TYPE_DEFAULT, code, clickListener, longClickListener);
    }

    public static KeyButton createWithClick(int code, View.OnClickListener clickListener) {
        return new KeyButton(TYPE_DEFAULT, code, clickListener, null);
    }

    /**
     * Despite its name, this always builds a TYPE_TOGGLE button with no long-click listener, so
     * its icon comes from toggleIcons.
     */
    public static KeyButton createTyped(int code, View.OnClickListener clickListener) {
        return new KeyButton(TYPE_TOGGLE, code, clickListener, null);
    }

    /**
     * Only default-type buttons can count as special, so a toggle button with a special code
     * returns false.
     */
    public boolean isSpecial() {
        boolean isSpecial = false;
        if (this.type == TYPE_DEFAULT && isSpecialCode(this.code)) {
            isSpecial = true;
        }
        return isSpecial;
    }

    /**
     * Codes 5 to 8, 10 to 12, 14 and 15 are special; 9 and 13 are not, even though 13 has icon
     * variants in selectDrawable.
     */
    public static boolean isSpecialCode(int code) {
        boolean isSpecial = false;
        switch (code) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15: {
                isSpecial = true;
                break;
            }
        }
        return isSpecial;
    }

    // Codes 10-13 pick the icon variant matching the current setting; others use the first one.
    public static Drawable selectDrawable(StateListDrawable[][] drawables, int code) {
        int idx = 0;
        switch (code) {
            case 10: {
                idx = (AppSettings.isTcInputSwitcherStatus() ? 1 : 0);
                break;
            }
            case 11: {
                idx = (AppSettings.isNightMode() ? 1 : 0);
                break;
            }
            case 12: {
                // The cloud input mode is used directly as the column, so each mode needs a
                // drawable in row 12; for example, mode 2 reads drawables[12][2].
                idx = AppSettings.getCloudInputMode();
                break;
            }
            case 13: {
                idx = (AppSettings.isSceneSensitiveStatus() ? 1 : 0);
                break;
            }
        }
        return drawables[code][idx];
    }

    public void loadIcon() {
        // TYPE_OPTION and TYPE_EXTRA match no case, so such a button keeps its current icon.
        switch (this.type) {
            case KeyButton.TYPE_DEFAULT: {
                icon = selectDrawable(KeyboardTheme.toolbarIcons, this.code);
                break;
            }
            case KeyButton.TYPE_TOGGLE: {
                icon = KeyboardTheme.toggleIcons[this.code];
                break;
            }
        }
    }
}
