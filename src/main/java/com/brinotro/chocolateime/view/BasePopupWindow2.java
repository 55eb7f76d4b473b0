/*
 * Builds an input-method popup whose themed root view wraps a frame container that holds subclass
 * content, and keeps the IME's popup flags in step with showing and dismissing. The constructor
 * installs the inflated root as the real window content, so later setContentView calls only add
 * children to the container. refresh resolves the background from the theme, applies alpha, sizes
 * the window and installs the outside-touch interceptor. A PopupHandler, shared with that
 * interceptor, runs repeated delete keys and delayed dismissal.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public abstract class BasePopupWindow2 extends AbstractPopWindow {

    /**
     * Message code that makes the handler send a key to the IME and re-post itself every 150 ms
     * until the message is removed.
     */
    protected static final int MSG_REPEAT_DELETE = 0;

    /**
     * Message code for dismissal; setAnimated posts it delayed and showAtLocation2 removes it.
     */
    protected static final int MSG_DISMISS = 1;

    protected Resources resources;

    public LatinIME ime;

    protected Context context;

    protected ChocolateIME app;

    protected PopupHandler handler;

    /**
     * PopupWindow的原始内容View根，该View填充整个PopupWindow
     */
    private View popupRoot;

    private FrameLayout contentContainer;

    protected int width;

    protected int baseHeight;

    private Drawable background;

    /**
     * Keyboard alpha read once in the constructor and applied to backgrounds on each refresh.
     */
    protected int alpha;

    /**
     * Passed to the IME's popup styling, which happens only in transparent style.
     */
    private boolean hasBorder = false;
    
    /**
     * Y of the last ACTION_DOWN seen by OutsideTouchListener; it is reset to 0 on ACTION_OUTSIDE.
     */
    int touchY;

    public BasePopupWindow2(Context context, LatinIME ime, int width, int baseHeight) {
        super(context);
        this.context = context;
        this.ime = ime;
        this.resources = context.getResources();
        this.app = (ChocolateIME) context.getApplicationContext();
        this.handler = new PopupHandler(this.ime, this);
        alpha = GeekActivity.GeekModeConfig.getKeyboardAlpha();
        LayoutInflater inflater = KeyboardTheme.createInflater(context);
        popupRoot = inflater.inflate(R.layout.custom_popup_view, null);
        contentContainer = (FrameLayout) popupRoot.findViewById(R.id.popup_content_container);
        // Calls the superclass directly because the overridden setContentView adds into
        // contentContainer, which lives inside this root.
        super.setContentView(popupRoot);
        this.width = width;
        this.baseHeight = baseHeight;
        this.setAnimationStyle(R.style.keyboard_popup_window_animation);
    }

    /**
     * Only stores the drawable; it takes effect on the next refresh.
     */
    protected void setBackground(Drawable background) {
        this.background = background;
    }

    protected void setContentBackground(Drawable background) {
        this.background = background;

        // Transparent style wins over any given drawable; otherwise a null argument falls back to
        // the theme's popup background.
        if (KeyboardTheme.backgroundStyle == 1) {  // transparent
            this.background = new ColorDrawable(Color.TRANSPARENT);
        } else {
            if (null == this.background) {
                this.background = KeyboardTheme.popupBackground;
            }
        }

        contentContainer.setBackgroundDrawable(this.background);
        contentContainer.invalidate();
    }

    @Override
    public void refresh() {

        if (KeyboardTheme.backgroundStyle == 1) {  // transparent
            background = new ColorDrawable(Color.TRANSPARENT);
        } else {
            if (null == background) {
                background = KeyboardTheme.popupBackground;
            }
        }

        UiUtils.applyColorFilterToDrawable(background);
        
        if (background != null) {
            background.setAlpha(alpha);
        }
        
        // In transparent style the root loses its own background and padding and the IME restyles
        // it using hasBorder.
        if (KeyboardTheme.backgroundStyle == 1) {  // transparent
            popupRoot.setBackgroundDrawable(null);
            popupRoot.setPadding(0, 0, 0, 0);
            
            ime.applyPopupStyle(popupRoot, hasBorder);
        }
        
        contentContainer.setBackgroundDrawable(background);

        // padding is a new empty Rect, so top and bottom are zero and the height equals
        // baseHeight; for example, baseHeight 300 gives a 300-pixel window.
        Rect padding = new Rect();
        int popupHeight = baseHeight + padding.top;
        setHeight(popupHeight + padding.bottom);
        setWidth(width);

        this.setTouchInterceptor(new OutsideTouchListener(this));
    }

    protected void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    @Override
    protected void showAt(View parent, int popupDifY) {
        int[] windowPos = new int[2];
        parent.getLocationInWindow(windowPos);

        LinearLayout.LayoutParams popLayoutPrames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centres on the parent: a parent at x 100 with width 200 and popupDifY 20 gives 100 + 100
        // - 20 = 180.
        popLayoutPrames.leftMargin = windowPos[0] + parent.getMeasuredWidth() / 2 - popupDifY;
    }

    @Override
    protected void attachView(View contentView) {
        showAt(contentView, 0);
    }

    @Override
    public void setContentView(View contentView) {
        // Adds rather than replaces, so each call appends another child to the container.
        contentContainer.addView(contentView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showAtLocation2(parent, gravity, x, y, 0);
    }

    @Override
    public void showAtLocation2(View parent, int gravity, int x, int y, int popupDifY) {
        // Cancels a dismissal queued by setAnimated so it cannot close the popup that is about to
        // be shown.
        handler.removeMessages(MSG_DISMISS);
        LatinIME.setPopupShown(true);
        setOutsideTouchable(true);
        
        showAt(parent, x + popupDifY);

        ime.setPopupState(true, false);

        // If the platform show throws, the flags set above are rolled back so the IME does not
        // treat a popup as visible.
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (RuntimeException e) {
            LatinIME.setPopupShown(false);
            ime.setPopupState(false, false);
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        LatinIME.setPopupShown(false);
        // An IllegalArgumentException from the platform dismiss is printed and swallowed, so the
        // candidate view and IME state below are still reset.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        ime.getCandidateView().setActivePopup(null);
        ime.setPopupState(false, false);
    }

    @Override
    public void setAnimated(boolean flag) {
        // With true the content is hidden at once; in both cases any pending dismissal is replaced
        // by one 100 ms later.
        if (flag) {
            getContentView().setVisibility(View.INVISIBLE);
        }
        handler.removeMessages(MSG_DISMISS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS), 100);

    }

    @Override
    public void onInputModeChanged(boolean isInputModeLimited) {
    }

    // 处理Handler的内部类
    protected static class PopupHandler extends Handler {
        private LatinIME ime;

        private PopupWindow popup;

        public PopupHandler(LatinIME ime, PopupWindow popup) {
            this.ime = ime;
            this.popup = popup;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REPEAT_DELETE:
                ime.onKey(-5, (int[]) null);// 删除按键的对应值
                // Re-posting keeps the repeat going until OutsideTouchListener removes this
                // message on finger up.
                sendMessageDelayed(obtainMessage(MSG_REPEAT_DELETE), 150);// 继续这个过程
                break;
            case MSG_DISMISS:
                popup.dismiss();
                break;
            }
        }

    };
}
