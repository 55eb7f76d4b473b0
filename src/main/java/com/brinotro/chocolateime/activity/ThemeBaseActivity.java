/*
 * Base class for theme screens: it holds the selected theme name and shares a theme entity through
 * shareContent. It also shows a one-line demo EditText in a PopupWindow over the action bar for
 * trying a theme. showDemo registers themeListener with LatinIME and builds the popup once,
 * reusing it afterward; dismissDemo or the popup's own dismissal removes the listener again. A
 * static tryingTheme flag is exposed through isTryingTheme.
 */
package com.brinotro.chocolateime.activity;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 主题界面的基类
 */
public abstract class ThemeBaseActivity extends SharingBaseActivity {
    protected static boolean tryingTheme = false;
    private EditText demoEditText;
    protected PopupWindow demoPopup;
    protected String themeName;

    protected View hintView;

    public static boolean isTryingTheme() {
        return tryingTheme;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * 分享主题
     */
    public void shareTheme(CustomThemeEntity themeEntity) {
        // Does nothing when sharing is disabled globally or no entity is given.
        if (LatinIME.isSharingDisabled() || themeEntity == null) {
            return;
        }
        String shareTitle = themeEntity.getShareTitle();
        String desc = themeEntity.getShareText();
        String pic = themeEntity.getSharingImageUrl();
        String newsUrl = themeEntity.getSharingUrl();
        shareContent(shareTitle, desc, pic, newsUrl);
    }

    /**
     * Registered with LatinIME only while the demo is up.
     */
    protected LatinIME.LatinIMEListener themeListener = new ThemeLifecycleListener(this);
    
    public void onDemoHidden() {
        
    }
    
    public boolean isDemoShowing() {
        return demoPopup != null && demoPopup.isShowing();
    }
    
    public void showDemo() {
        toggleDemo();
    }
    
    public void hideDemo() {
        dismissDemo();
    }
    
    /**
     * Hides the hint when not resumed, and returns without re-adding the listener when the demo
     * already shows. Otherwise it builds the popup on first use, clears the demo text and shows it
     * over the action bar.
     */
    private void toggleDemo() {
        if (!isResumed()) {
            hintView.setVisibility(View.GONE);
            return;
        }
        if (isDemoShowing()) {
            return;
        }
        LatinIME.addListener(themeListener);
        if (demoPopup == null) {
            demoPopup = new PopupWindow(ThemeBaseActivity.this);
            demoEditText = new ThemeBaseEditText(ThemeBaseActivity.this, ThemeBaseActivity.this);
            demoEditText.setBackgroundResource(R.drawable.theme_selection_demo_edittext_bg);
            demoEditText.setTextColor(getResources().getColor(R.color.black));
            // The field is 10 px narrower than the full-width popup; both are 48 dp tall.
            demoEditText.setWidth(ChocolateIME.screenWidth - 10);
            demoEditText.setHeight(UiUtils.dpToPixels(48.0F));
            demoEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            demoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            demoEditText.setMaxLines(1);
            demoEditText.setHint(R.string.theme_selection_try_new_theme);
            demoPopup.setContentView(demoEditText);
            demoPopup.setWidth(ChocolateIME.screenWidth);
            demoPopup.setHeight(UiUtils.dpToPixels(48.0F));
            // Focusable so the demo EditText can take keyboard input.
            demoPopup.setFocusable(true);
            demoPopup.update();
            demoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // By the time onDismiss runs the popup is no longer showing, so dismissDemo
                    // only removes the listener.
                    dismissDemo();
                    hintView.setVisibility(View.GONE);
                }
            });
        }
        if (demoEditText != null) {
            demoEditText.setText("");
        }
        int[] location = new int[2];
        // Uses window coordinates so the popup covers the action bar's top-left corner.
        actionbar.getLocationInWindow(location);
        demoPopup.showAtLocation(actionbar, Gravity.NO_GRAVITY, location[0], location[1]);
        hintView.setVisibility(View.VISIBLE);
        // Runs the keyboard toggle task 500 ms after showing, posted on the popup's content view.
        demoPopup.getContentView().postDelayed(new ThemeBaseToggleKeyboardTask(this), 500L);
    }

    protected void dismissDemo() {
        // Dismisses only when resumed and showing, but always removes the listener.
        if (isResumed() && isDemoShowing()) {
            demoPopup.dismiss();
        }
        LatinIME.removeListener(themeListener);
    }

}
