/*
 * Click listener that holds a LittleCoursePopWindow and calls its startCreatePage on every click,
 * ignoring which view was clicked.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LittleCourseThirdClickListener implements View.OnClickListener {

    final LittleCoursePopWindow owner;
    
    LittleCourseThirdClickListener(LittleCoursePopWindow littlecoursepopwindow) {
        owner = littlecoursepopwindow;
    }

    public void onClick(View v) {
        owner.startCreatePage();
    }

}
