/*
 * Describes a settings-style toggle entry with a label, a set of images, an integer state and
 * click and long-click listeners. State 1 means off and 2 means on: setOn and the boolean
 * constructor map to these, and getDisplayText appends the localized off or on label for them.
 * getImageIndex picks images[1] for states 2 and 4, images[2] for state 5, and images[0] for any
 * other state.
 */
package com.brinotro.chocolateime.account;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class ToggleItem extends BaseItem {
    private String text = "";
    private Drawable[] images;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private int state;

    public String getText() {
        return this.text;
    }

    public String getDisplayText() {
        return this.text + this.getStateLabel();
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable[] getImages() {
        return this.images;
    }

    public Drawable getCurrentImage() {
        // Returns null when no images were given. Otherwise the array must be long enough for the
        // state's index; for example, state 5 needs at least three images.
        return this.images == null ? null : this.images[this.getImageIndex()];
    }

    public void setImages(Drawable[] images) {
        this.images = images;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Writes 2 for on and 1 for off; other states can be set only through setState or the int
     * constructor.
     */
    public void setOn(boolean on) {
        this.state = on ? 2 : 1;
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return this.longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public ToggleItem(String text, Drawable[] images, int state, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.text = text;
        this.images = images;
        this.state = state;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public ToggleItem(String text, Drawable[] images, boolean on, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.text = text;
        this.images = images;
        this.setOn(on);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    private String getStateLabel() {
        String retStr = "";
        // Any state other than 1 or 2 gives an empty label, so getDisplayText returns the text
        // unchanged.
        switch (this.state) {
            case 1: {
                // This reads through the static ChocolateIME.appContext, which must be set before
                // display text is requested.
                retStr = ChocolateIME.appContext.getResources().getString(R.string.common_setting_switch_off);
                break;
            }
            case 2: {
                retStr = ChocolateIME.appContext.getResources().getString(R.string.common_setting_switch_on);
                break;
            }
        }
        return retStr;
    }

    // Maps the state to an index into the images array.
    private int getImageIndex() {
        // For example, state 1 (off) falls to the default 0 and state 2 (on) gives 1, so an on/off
        // pair needs two images.
        int retIdx = 0;
        switch (this.state) {
            case 2:
            case 4: {
                retIdx = 1;
                break;
            }
            case 5: {
                retIdx = 2;
                break;
            }
        }
        return retIdx;
    }
}
