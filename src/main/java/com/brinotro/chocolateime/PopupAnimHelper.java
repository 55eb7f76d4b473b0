/*
 * Shows bitmap snapshots of a candidate view in floating popup windows and runs an animation on a
 * layout. When that animation ends, every popup is dismissed. init must run first: it stores the
 * context read by showSnapshot and both animation factories, and it creates two pairs of popups
 * with their text views. showSnapshot copies the view's drawing cache and shows it at the view's
 * window position. For style 0 it uses the secondary pair: a background strip plus the snapshot.
 * Otherwise it uses one primary popup. playAnimation then starts an animation whose end listener
 * calls dismissAll, which clears the snapshots.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.octopusime.R;

public class PopupAnimHelper {

    /**
     * Sentinel ids that playAnimation checks before treating its argument as an animation resource
     * id.
     */
    public static final int ANIM_FADE = -1;
    public static final int ANIM_SLIDE = -2;
    
    /**
     * Size of each popup array; showSnapshot addresses indexes 0 and 1 only.
     */
    static final int POPUP_COUNT = 2;
    private static final int DEFAULT_POPUP_INDEX = 1;
    
    private static Context context;
    /**
     * Holds a copy of the drawing cache, because the cache itself is released when caching is
     * switched off again in showSnapshot.
     */
    private static Bitmap snapshot;
    /**
     * The animation most recently started by playAnimation; isAnimating reports only on this one.
     */
    private static Animation currentAnimation;
    private static PopupAnimHelper instance = new PopupAnimHelper();
    private static TextView[] contentViews = new TextView[POPUP_COUNT];
    private static PopupWindow[] popups = new PopupWindow[POPUP_COUNT];
    private static TextView[] secondaryContentViews = new TextView[POPUP_COUNT];
    private static PopupWindow[] secondaryPopups = new PopupWindow[POPUP_COUNT];
    private static Handler dismissHandler = new MessageReadHandler();
    
    public static void init(Context c) {
        context = c;
        for (int i = 0; i < POPUP_COUNT; i++) {
            popups[i] = new PopupWindow(context);
            contentViews[i] = new TextView(context);
            // Zero layout modes make the popup use the explicit sizes set later with setWidth and
            // setHeight.
            popups[i].setWindowLayoutMode(0, 0);
            popups[i].setContentView(contentViews[i]);
        }
        
        for (int i = 0; i < POPUP_COUNT; i++) {
            secondaryPopups[i] = new PopupWindow(context);
            secondaryContentViews[i] = new TextView(context);
            secondaryPopups[i].setWindowLayoutMode(0, 0);
            secondaryPopups[i].setContentView(secondaryContentViews[i]);
            secondaryPopups[i].setAnimationStyle(0);
        }
    }

    /**
     * style is passed to setAnimationStyle, where 0 means no window animation; 0 also selects the
     * secondary popup pair.
     */
    public static void showSnapshot(int popupIndex, View candidateView, int style) {
        if (style != 0 && (popups == null || contentViews == null || candidateView == null))
            return;
        if (style == 0 && (secondaryPopups == null || secondaryContentViews == null || candidateView == null)) 
            return;
        // Any index other than 0 becomes 1, for example 5 or -3 both show in popups[1].
        if (popupIndex != 0)
            popupIndex = DEFAULT_POPUP_INDEX;
        Resources resource = context.getResources();
        candidateView.setDrawingCacheEnabled(true);
        Bitmap cache = candidateView.getDrawingCache();
        // A null cache, as for a view with no size, leaves snapshot null and nothing is shown.
        snapshot = cache != null ? cache.copy(cache.getConfig(), false) : null;
        candidateView.setDrawingCacheEnabled(false);
        if (snapshot != null) {
            int[] skinLockLocation = new int[2];
            candidateView.getLocationInWindow(skinLockLocation);
            int candWidth = candidateView.getWidth();
            int candHeight = candidateView.getHeight();
            // The popup offset adds the view's left/top to its window location, e.g. location (40,
            // 900) and left 10 give x = 50.
            int leftPadding = candidateView.getLeft() + skinLockLocation[0];
            int topPadding = candidateView.getTop() + skinLockLocation[1];
            if (style == 0) {
                secondaryPopups[0].setBackgroundDrawable(resource.getDrawable(R.drawable.candidate_view_background));
                // This strip is as wide as the view's window x and as tall as the parent, and it
                // sits at the window origin, covering the area left of the view.
                secondaryPopups[0].setWidth(skinLockLocation[0]);
                secondaryPopups[0].setHeight(((View) candidateView.getParent()).getHeight());
                secondaryPopups[0].setAnimationStyle(style);
                secondaryPopups[0].showAtLocation(candidateView, Gravity.NO_GRAVITY, 0, 0);
                
                secondaryPopups[1].setBackgroundDrawable(new BitmapDrawable(resource, snapshot));
                secondaryPopups[1].setWidth(candWidth);
                secondaryPopups[1].setHeight(candHeight);
                secondaryPopups[1].setAnimationStyle(style);
                secondaryPopups[1].showAtLocation(candidateView, Gravity.NO_GRAVITY, leftPadding, topPadding);
            } else {
                popups[popupIndex].setBackgroundDrawable(new BitmapDrawable(resource, snapshot));
                popups[popupIndex].setWidth(candWidth);
                popups[popupIndex].setHeight(candHeight);
                popups[popupIndex].setAnimationStyle(style);
                popups[popupIndex].showAtLocation(candidateView, Gravity.NO_GRAVITY, leftPadding, topPadding);
            }
        }
    }
    
    /**
     * Each call replaces currentAnimation, and its end listener dismisses all popups from both
     * arrays.
     */
    public static void playAnimation(Context context, View layout, int animResId) {
        if (animResId == ANIM_SLIDE) {
            currentAnimation = createSlideAnimation(context);
        } else if (animResId == ANIM_FADE) {
            currentAnimation = createFadeAnimation();
        } else {
            currentAnimation = AnimationUtils.loadAnimation(context, animResId);
        }
        currentAnimation.setAnimationListener(new DismissOnEndListener());
        layout.startAnimation(currentAnimation);
    }
    
    public static Animation createSlideAnimation(Context context) {
        // Moves from one own-width to the right back to its resting place, e.g. a 300px wide
        // layout starts 300px right; y stays fixed.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        anim.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        // The duration comes from the static context set by init, not from the context parameter.
        anim.setDuration(PopupAnimHelper.context.getResources()
                .getInteger(R.integer.animation_duration_default));
        return anim;
    }
    
    private static Animation createFadeAnimation() {
        // Fades from fully transparent to opaque.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(PopupAnimHelper.context.getResources()
                .getInteger(R.integer.animation_duration_default));
        return anim;
    }
    
    public static PopupAnimHelper getInstance() {
        return instance;
    }
    
    public static boolean isAnimating() {
        // False before the first playAnimation and after the latest animation has ended.
        return currentAnimation != null && currentAnimation.hasStarted() && !currentAnimation.hasEnded();
    }
    
    /**
     * Requires init to have run, since the arrays hold null until then.
     */
    public static void dismissAll() {
        for (int i = 0; i < POPUP_COUNT; i++) {
            secondaryPopups[i].dismiss();
            popups[i].dismiss();
        }
    }
    
    private static class DismissOnEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            dismissAll();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
        
    }
}
