/*
 * Click listener that holds a LittleCoursePopWindow and calls its startScenePage on every click,
 * ignoring which view was clicked.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LittleCourseSecondClickListener implements View.OnClickListener {

    final LittleCoursePopWindow owner;
    
    LittleCourseSecondClickListener(LittleCoursePopWindow littlecoursepopwindow) {
        owner = littlecoursepopwindow;
    }

    public void onClick(View v) {
        owner.startScenePage();
    }

}
