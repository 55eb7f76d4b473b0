package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * Shows animationView while an animation runs and hides it afterwards. Only steps 3 and 4 do more
 * than that.
 */
class LittleCourseAnimationListener implements Animation.AnimationListener {

    final LittleCoursePopWindow owner;

    LittleCourseAnimationListener(LittleCoursePopWindow littlecoursepopwindow) {
        owner = littlecoursepopwindow;
    }

    public void onAnimationEnd(Animation animation) {
        // Pauses the calling thread for 500 ms before hiding the view.
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 进行动画切换显示
        owner.animationView.setVisibility(View.GONE);
        
        // Step 3 queues the next step after 1 s. Step 4 cancels any queued step and switches to
        // the show-again state.
        if (owner.animationStep == 3) {
            owner.handler.postDelayed(owner.stepRunnable, 1000L);
        } else if (owner.animationStep == 4) {
            owner.handler.removeCallbacks(owner.stepRunnable);
            owner.showAgainLayout.setVisibility(View.VISIBLE);
            owner.actionIcon.setImageResource(R.drawable.img_little_course_show_again);
            owner.actionLabel.setText(owner.showAgainText);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        owner.animationView.setVisibility(View.VISIBLE);
    }

}
