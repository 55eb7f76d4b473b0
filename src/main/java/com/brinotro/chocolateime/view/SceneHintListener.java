package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * Shows sceneHand while an animation runs and hides it 500 ms afterwards. Only steps 3 and 4 do
 * more than that.
 */
class SceneHintListener implements Animation.AnimationListener, Runnable {

    final LittleCoursePopWindow owner;

    SceneHintListener(LittleCoursePopWindow littlecoursepopwindow) {
        owner = littlecoursepopwindow;
    }

    public void onAnimationEnd(Animation animation) {
        // run hides the hand 500 ms later without holding up the UI thread; the owner removes a
        // pending run with the scene page's other posted work.
        owner.courseHandler.postDelayed(this, 500L);
    }

    public void run() {
        // 进行动画切换显示
        owner.sceneHand.setVisibility(View.GONE);
        
        // Step 3 queues the next step after 1 s. Step 4 cancels any queued step and switches to
        // the show-again state.
        if (owner.sceneStep == 3) {
            owner.courseHandler.postDelayed(owner.stepRunnable2, 1000L);
        } else if (owner.sceneStep == 4) {
            owner.courseHandler.removeCallbacks(owner.stepRunnable2);
            owner.showAgainLayout.setVisibility(View.VISIBLE);
            owner.showAgainIcon.setImageResource(R.drawable.img_little_course_show_again);
            owner.showAgainLabel.setText(owner.showAgainString);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        owner.sceneHand.setVisibility(View.VISIBLE);
    }

}
