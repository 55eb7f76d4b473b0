/*
 * A popup that sits just above an anchor view and offers to save the current word as a custom
 * phrase. The constructor builds the single-line label, but setupLayout must run before showAt,
 * because it sets the popup size, the expanded x (shownX) and the collapsed x (hiddenX), and
 * installs the touch interceptor and gesture detector. On the first showAt in the process the
 * label is expanded and MSG_HIDE is queued for 3 s; every later showAt starts collapsed.
 * toggleSlide moves between the two states. A click stores the word through CustomPhraseStore,
 * shows a toast, commits the ImeSession and dismisses the popup.
 */
package com.brinotro.chocolateime.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.edit.ImeSession;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.InputChecker;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 添加自定义词组弹出框
 */
public class AddWordPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance in the process, and only the first successful
     * showAt of any instance opens expanded.
     */
    private static boolean firstShow = true;

    /**
     * 3 * 1000 = 3000 ms, the delay before MSG_HIDE is delivered after the first show.
     */
    private static final int DISPLAY_DURATION_MS = 3 * 1000;

    static final int MSG_HIDE = 1;

    private TextView textView;
    private int popupHeight;
    private int popupWidth;
    // 文字可见时的横坐标
    private int shownX;
    // 从右侧完全收回时的横坐标
    private int hiddenX;
    private int currentX;
    private int currentY;
    private View anchorView;
    LatinIME ime;
    String word;
    GestureDetector gestureDetector;
    private Handler handler = new AddWordPopHandler(this);

    static void requestToggleSlide(AddWordPopWindow popWindow, boolean slideToHide) {
        popWindow.toggleSlide(slideToHide);
    }

    public AddWordPopWindow(LatinIME ime) {
        super(ime);
        this.ime = ime;
        textView = new TextView(ime);
        textView.setTypeface(((ChocolateIME) ChocolateIME.appContext).getTypeface(true));
        textView.setText(" " + this.ime.getResources().getString(R.string.add_library));
        textView.setSingleLine();
        textView.setTextSize(16);
        textView.setTextColor(0xFFF2F1F1);
        textView.setHeight(-1);
        // Both specs have mode 0 (UNSPECIFIED), so the label is measured at its natural size
        // before it is attached anywhere.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        textView.setGravity(Gravity.CENTER);
        setAnimationStyle(R.style.add_custom_word_popwin_anim_style);
        recycleDrawables();
    }

    /**
     * Until this runs, popupHeight, shownX and hiddenX are all 0, so showAt would place the popup
     * at x 0 with no upward offset.
     */
    public void setupLayout() {
        setContentView(textView);
        Drawable popBgDrawable = UiUtils.applyColorFilterToDrawable(KeyboardTheme.popupBackground);
        if (popBgDrawable != null) {
            setBackgroundDrawable(popBgDrawable);
            popupHeight = popBgDrawable.getIntrinsicHeight();
            popupWidth = popBgDrawable.getIntrinsicWidth();
        } else {
            // With no theme background the popup is a square of text size plus 5 dp padding on
            // each side. For example, a 48 px text size with 5 dp = 15 px gives 48 + 30 = 78 px
            // for both height and width.
            int padding = UiUtils.dpToPixels(5) * 2;
            popupHeight = (int)textView.getTextSize() + padding;
            popupWidth = popupHeight;
        }
        setHeight(popupHeight);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Expanded, the popup starts 150 dp left of the keyboard's right edge. Collapsed, only
        // popupWidth is left. For example, with screenWidth 1080, offset 0, 150 dp = 450 px and
        // popupWidth 78, shownX is 630 and hiddenX is 1002.
        shownX = ChocolateIME.screenWidth - LatinIME.getKeyboardOffset() - UiUtils.dpToPixelsWithContext(
                ChocolateIME.appContext, 150);
        hiddenX = ChocolateIME.screenWidth - LatinIME.getKeyboardOffset() - popupWidth;
        setTouchInterceptor(new AddWordTouchInterceptor(this));
        gestureDetector = new GestureDetector(ime, new CustomWordGestureListener(this));
    }

    public void setTypeface(Typeface faceCustom) {
        if (textView != null) {
            textView.setTypeface(faceCustom);
        }
    }

    void toggleSlide(boolean slideToHide) {
        boolean slide = false;
        // Any pending MSG_HIDE is dropped on every call, even when the call ends up changing
        // nothing.
        handler.removeMessages(MSG_HIDE);
        if (isShowing() && null != textView) {
            // A slide happens only on a real state change; a hide while already GONE or a show
            // while already VISIBLE does nothing more.
            if (slideToHide && textView.getVisibility() == View.VISIBLE) {
                slide = true;
                textView.setVisibility(View.GONE);
                currentX = hiddenX;
            } else if (!slideToHide && textView.getVisibility() == View.GONE) {
                slide = true;
                textView.setVisibility(View.VISIBLE);
                currentX = shownX;
            }
            if (slide) {
                try {
                    // Collapsing dismisses the popup and shows it again at hiddenX. Expanding only
                    // moves it, and the -1 arguments keep the current width and height.
                    if (slideToHide) {
                        this.dismiss();
                        this.showAtLocation(anchorView, 0, currentX, currentY);
                    } else {
                        update(currentX, currentY, -1, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在指定视图上方弹出窗口
     */
    public void showAt(View view) {
        recycleDrawables();
        int[] location = new int[2];
        // With a null view nothing is shown, and the previous anchorView and position are kept.
        if (view != null) {
            anchorView = view;
            view.getLocationInWindow(location);
            currentX = shownX;
            // y is the anchor's top minus the popup height, so the popup's bottom touches the
            // anchor. For example, an anchor at y 1200 with height 78 gives 1122.
            currentY = location[1] + (-popupHeight);
            if (firstShow) {
                textView.setVisibility(View.VISIBLE);
            } else {
                currentX = hiddenX;
                textView.setVisibility(View.GONE);
            }
            try {
                this.showAtLocation(view, Gravity.NO_GRAVITY, currentX, currentY);
                // firstShow is cleared only after showAtLocation returns, so if it throws, the
                // next showAt tries the expanded first show again.
                if (firstShow) {
                    firstShow = false;
                    handler.removeMessages(MSG_HIDE);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), DISPLAY_DURATION_MS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recycleDrawables() {
        // getCompoundDrawables always returns four slots (left, top, right, bottom), and any of
        // them may be null, hence the check.
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                UiUtils.applyColorFilterToDrawable(drawable);
            }
        }
        UiUtils.applyColorFilterToDrawable(this.getBackground());
        UiUtils.applyColorFilter(textView.getPaint());
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The entry is built with id 0 and the content type detected from the word itself.
        ProfileEntry profile = new ProfileEntry(0, word, InputChecker.checkContentType(word));
        if (CustomPhraseStore.getInstance().addPhrase(profile)) {
            UiUtils.showToastBottom(ime, ime.getString(R.string.add_custom_word_success, word), Toast.LENGTH_SHORT);
        } else {
            UiUtils.showToastBottom(ime, ime.getString(R.string.word_existed), Toast.LENGTH_SHORT);
        }
        // The session is committed and the popup dismissed whether or not the phrase was new.
        ImeSession.getInstance().commit();
        dismiss();
    }
}
