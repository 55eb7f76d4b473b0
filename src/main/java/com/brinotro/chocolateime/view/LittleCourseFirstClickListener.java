/*
 * Click listener that holds a LittleCoursePopWindow and calls its startIntroPage on every click,
 * ignoring which view was clicked.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LittleCourseFirstClickListener implements View.OnClickListener {

    final LittleCoursePopWindow owner;
    
    LittleCourseFirstClickListener(LittleCoursePopWindow littlecoursepopwindow) {
        owner = littlecoursepopwindow;
    }

    public void onClick(View view) {
        owner.startIntroPage();
    }

}
