/*
 * Declares the contract for popups built on the platform PopupWindow: subclasses must react to
 * input-mode and data changes, refresh themselves, attach and position their content view, and
 * switch animation on or off.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public abstract class AbstractPopWindow extends PopupWindow {
    /**
     * @see android.widget.PopupWindow#PopupWindow(Context)
     */
    public AbstractPopWindow(Context context) {
        super(context);
    }
    
    public abstract void onInputModeChanged(boolean viewModeChanged);

    public abstract void onDataChanged();
    
    public abstract void refresh();
    
    protected abstract void attachView( View contentView );
    
    protected abstract void showAt( View parent, int y );
    
    public abstract void showAtLocation2( View anchor, int gravity, int x, int y, int yOffset );
    
    public abstract void setAnimated( boolean animated );
}
