/*
 * Holds one shared drawable and label pair: getInstance creates a single object on first use, and
 * setContent replaces both values together, so later getters return whatever was set last.
 */
package com.brinotro.chocolateime.util2;

import android.graphics.drawable.Drawable;

public class IconLabel {
    private static IconLabel instance;
    private CharSequence label;
    private Drawable drawable;

    public void setContent(Drawable d, CharSequence l) {
        drawable = d;
        label = l;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public CharSequence getLabel() {
        return label;
    }

    public static IconLabel getInstance() {
        if ( instance == null ) {
            instance = new IconLabel();
        }
        return instance;
    }
}
