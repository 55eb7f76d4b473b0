package com.brinotro.chocolateime.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brinotro.octopusime.R;

/**
 * 教程界面的消息处理，驱动幻灯片切换和动画
 */
class CourseMessageHandler extends Handler {

	final LittleCoursePopWindow	window;

	CourseMessageHandler(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	/**
	 * Messages 12 to 16 each run one slide sequence. Each shows a slide and re-queues itself every
	 * delayMs. After the last slide it resets its index, sets a stage value, removes the copy
	 * it just queued, and posts its step runnable.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		switch(what){
		case 9:
			window.setupPager();
			break;
		
		case 17:
			window.keywordHand.startAnimation(window.sceneSetAnim);
			// Removes any further 17 messages queued, so the fade-out starts once.
			window.courseHandler.removeMessages(17);
			break;
		
		case 10:
			window.spaceChange.setVisibility(View.GONE);
			window.spaceHighlight.setVisibility(View.GONE);
			window.showAgainLayout.setVisibility(View.VISIBLE);
			window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			window.showAgainLabel.setText(window.showAgainString);
			break;
		
		case 18:
			window.keywordStep = 5;
			// Sets stage 5 and cancels any pending stepRunnable before fading out.
			window.courseHandler.removeCallbacks(window.stepRunnable);
			window.keywordHand.startAnimation(window.sceneSetAnim);
			window.courseHandler.removeMessages(18);
			break;
		
		case 19:
			window.sceneTopImage.setVisibility(View.GONE);
			window.sceneStep = 3;
			window.sceneHand.startAnimation(window.hintMoveAnim);
			window.courseHandler.removeMessages(19);
			break;
			
		case 11:
			window.zeroChange.setVisibility(View.GONE);
			window.zeroHighlight.setVisibility(View.GONE);
			window.showAgainLayout.setVisibility(View.VISIBLE);
			window.showAgainLabel.setText(window.showAgainString);
			window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			break;		
		
		case 8:
			// The reference is cleared after dismissing, so a repeated message 8 does nothing.
			if (window.popupWindow != null && window.popupWindow.isShowing()) {
				window.popupWindow.dismiss();
				window.popupWindow = null;
			}
			break;
		
		case 15:
			// Indices 0 to 11 use their own wordSets4 entry, 12 to 16 reuse entry 11, and 17 onward
			// reuse entry 12. The typed letters always come from latinSet4[createStepTick].
			if(window.createStepTick<=11){
				window.showWordLists(window.wordSets4.get(window.createStepTick), window.latinSet4[window.createStepTick], null);
			}else if(window.createStepTick>11&&window.createStepTick<17){
				window.showWordLists(window.wordSets4.get(11), window.latinSet4[window.createStepTick], null);
			}else if(window.createStepTick>=17){
				window.showWordLists(window.wordSets4.get(12), window.latinSet4[window.createStepTick], null);
			}
			window.createStepTick++;
			window.courseHandler.sendEmptyMessageDelayed(15, window.delayMs);
			if (window.createStepTick == window.latinSet4.length) {
				window.createStepTick = 0;
				window.createStep = 50;
				// The hint fades in only if it is not already visible, so the animation is not
				// restarted.
				if (window.createTopImage.getVisibility() != View.VISIBLE) {
					window.createTopImage.setVisibility(View.VISIBLE);
					window.createTopImage.startAnimation(window.fadeInAnim);
				}
				window.courseHandler.removeMessages(15);
				window.courseHandler.post(window.stepRunnable3);
			}
			break;
		case 12:
			window.showWordLists(window.wordSets1.get(window.keywordStepTick), window.latinSet1[window.keywordStepTick], null);
			window.keywordStepTick++;
			window.courseHandler.sendEmptyMessageDelayed(12, window.delayMs);
			// This sequence ends on wordSets1.size() and indexes latinSet1 in step, so latinSet1
			// must be at least as long as wordSets1. Messages 13 and 16 end on their latinSet length,
			// so wordSets2 and wordSets5 need at least that many entries.
			if (window.keywordStepTick == window.wordSets1.size()) {
				window.keywordStepTick = 0;
				window.keywordStep = 30;
				window.courseHandler.removeMessages(12);
				window.courseHandler.post(window.stepRunnable);
			}
			break;
			
			
		case 13:
			window.showWordLists(window.wordSets2.get(window.keywordPauseTick), window.latinSet2[window.keywordPauseTick], null);
			window.keywordPauseTick++;
			window.courseHandler.sendEmptyMessageDelayed(13, window.delayMs);
			if (window.keywordPauseTick == window.latinSet2.length) {
				window.keywordPauseTick = 0;
				window.keywordStep = 34;
				window.courseHandler.removeMessages(13);
				window.courseHandler.post(window.stepRunnable);
			}
			break;
			
		case 16:
			window.showWordLists(window.wordSets5.get(window.createPauseTick), window.latinSet5[window.createPauseTick], null);
			window.createPauseTick++;
			window.courseHandler.sendEmptyMessageDelayed(16, window.delayMs);
			if (window.createPauseTick == window.latinSet5.length) {
				window.createPauseTick = 0;
				window.createStep = 54;
				window.courseHandler.removeMessages(16);
				window.courseHandler.postDelayed(window.stepRunnable3, 200L);
			}
			break;
			
		
		case 14:
			window.showWordLists(window.wordSets3.get(window.sceneStepTick), window.latinSet3[window.sceneStepTick], null);
			window.sceneStepTick++;
			window.courseHandler.sendEmptyMessageDelayed(14, window.delayMs);
			if (window.sceneStepTick == window.wordSets3.size()) {
				window.sceneStepTick = 0;
				window.sceneStep = 40;
				window.courseHandler.removeMessages(14);
				window.courseHandler.post(window.stepRunnable2);
			}
			break;
					
		}
	}
}
