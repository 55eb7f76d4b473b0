/*
 * Popup base whose four showAsDropDown and showAtLocation overloads are final and throw
 * UnsupportedOperationException. Subclasses cannot override them and callers cannot use them, so
 * the popup must be displayed through show(). The constructor only hands the activity to the base
 * popup.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.activity.BaseActivity;

public class ShowOnlyPopup extends BasePopupWindow {
    
    protected ShowOnlyPopup(BaseActivity activity) {
        super(activity);
    }
    
    @Override
    public final void showAsDropDown(View anchor) {
        throw new UnsupportedOperationException("Use show()");
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        throw new UnsupportedOperationException("Use show()");
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff,
            int gravity) {
        throw new UnsupportedOperationException("Use show()");
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        throw new UnsupportedOperationException("Use show()");
    }
}
