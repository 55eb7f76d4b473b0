package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Shows a FloatHintDrawable at a screen position over the window of UiUtils' anchor view (the
 * keyboard's). A touch dismisses it, and so does the end of its display time.
 */
public class FloatHintPopup extends PopupWindow {

    private final FloatHintDrawable drawable;
    private int x;
    private int y;
    private int displayMillis = -1;

    public FloatHintPopup(Context context, FloatHintDrawable drawable) {
        super(new View(context));
        this.drawable = drawable;
        getContentView().setBackground(drawable);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * How long the hint stays, in milliseconds; -1 keeps it until it is touched.
     */
    public void setOrientationOffset(int millis) {
        displayMillis = millis;
    }

    /**
     * In pixels; a height of WRAP_CONTENT fits the wrapped text at this width.
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? drawable.getHeightForWidth(width) : height);
    }

    /**
     * The top-left corner on screen.
     */
    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Shows nothing while no anchor view is attached to a window.
     */
    public void show() {
        View parent = UiUtils.anchorView;
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
        if (displayMillis > 0) {
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, displayMillis);
        }
    }
}
