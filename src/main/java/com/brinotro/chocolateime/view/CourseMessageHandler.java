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
	 * slideDelay. After the last slide it resets its index, sets a stage value, removes the copy
	 * it just queued, and posts its step runnable.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		switch(what){
		case 9:
			window.showNext();
			break;
		
		case 17:
			window.fadeBox.startAnimation(window.fadeOutAnim);
			// Removes any further 17 messages queued, so the fade-out starts once.
			window.handler.removeMessages(17);
			break;
		
		case 10:
			window.captionView.setVisibility(View.GONE);
			window.slideTextView.setVisibility(View.GONE);
			window.mainContent.setVisibility(View.VISIBLE);
			window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			window.titleView.setText(window.againText);
			break;
		
		case 18:
			window.stage = 5;
			// Sets stage 5 and cancels any pending stepTaskA before fading out.
			window.handler.removeCallbacks(window.stepTaskA);
			window.fadeBox.startAnimation(window.fadeOutAnim);
			window.handler.removeMessages(18);
			break;
		
		case 19:
			window.tipView.setVisibility(View.GONE);
			window.subStage = 3;
			window.tipAnimView.startAnimation(window.tipAnim);
			window.handler.removeMessages(19);
			break;
			
		case 11:
			window.secondCaption.setVisibility(View.GONE);
			window.secondSlideText.setVisibility(View.GONE);
			window.mainContent.setVisibility(View.VISIBLE);
			window.titleView.setText(window.againText);
			window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			break;		
		
		case 8:
			// The reference is cleared after dismissing, so a repeated message 8 does nothing.
			if (window.dialog != null && window.dialog.isShowing()) {
				window.dialog.dismiss();
				window.dialog = null;
			}
			break;
		
		case 15:
			// Indices 0 to 11 use their own listD entry, 12 to 16 reuse entry 11, and 17 onward
			// reuse entry 12. The duration always comes from durationsD[indexD].
			if(window.indexD<=11){
				window.showSlide(window.listD.get(window.indexD), window.durationsD[window.indexD], null);
			}else if(window.indexD>11&&window.indexD<17){
				window.showSlide(window.listD.get(11), window.durationsD[window.indexD], null);
			}else if(window.indexD>=17){
				window.showSlide(window.listD.get(12), window.durationsD[window.indexD], null);
			}
			window.indexD++;
			window.handler.sendEmptyMessageDelayed(15, window.slideDelay);
			if (window.indexD == window.durationsD.length) {
				window.indexD = 0;
				window.hintStage = 50;
				// The hint fades in only if it is not already visible, so the animation is not
				// restarted.
				if (window.hintView.getVisibility() != View.VISIBLE) {
					window.hintView.setVisibility(View.VISIBLE);
					window.hintView.startAnimation(window.fadeInAnim);
				}
				window.handler.removeMessages(15);
				window.handler.post(window.stepTask);
			}
			break;
		case 12:
			window.showSlide(window.listA.get(window.indexA), window.durationsA[window.indexA], null);
			window.indexA++;
			window.handler.sendEmptyMessageDelayed(12, window.slideDelay);
			// This sequence ends on listA.size() and indexes durationsA in step, so durationsA
			// must be at least as long as listA. Messages 13 and 16 end on their durations length,
			// so listB and slideInfoList need at least that many entries.
			if (window.indexA == window.listA.size()) {
				window.indexA = 0;
				window.stage = 30;
				window.handler.removeMessages(12);
				window.handler.post(window.stepTaskA);
			}
			break;
			
			
		case 13:
			window.showSlide(window.listB.get(window.indexB), window.durationsB[window.indexB], null);
			window.indexB++;
			window.handler.sendEmptyMessageDelayed(13, window.slideDelay);
			if (window.indexB == window.durationsB.length) {
				window.indexB = 0;
				window.stage = 34;
				window.handler.removeMessages(13);
				window.handler.post(window.stepTaskA);
			}
			break;
			
		case 16:
			window.showSlide(window.slideInfoList.get(window.indexE), window.slideDurations[window.indexE], null);
			window.indexE++;
			window.handler.sendEmptyMessageDelayed(16, window.slideDelay);
			if (window.indexE == window.slideDurations.length) {
				window.indexE = 0;
				window.hintStage = 54;
				window.handler.removeMessages(16);
				window.handler.postDelayed(window.stepTask, 200L);
			}
			break;
			
		
		case 14:
			window.showSlide(window.listC.get(window.indexC), window.durationsC[window.indexC], null);
			window.indexC++;
			window.handler.sendEmptyMessageDelayed(14, window.slideDelay);
			if (window.indexC == window.listC.size()) {
				window.indexC = 0;
				window.subStage = 40;
				window.handler.removeMessages(14);
				window.handler.post(window.stepTaskC);
			}
			break;
					
		}
	}
}
