/*
 * Click changes to the keyboard the input service reports as next, unless the container consumes
 * it as a back action or selectView handles the view first.
 */
package com.brinotro.chocolateime;

import android.view.View;

class KeyboardChangeClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    KeyboardChangeClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.container.inputService.changeKeyboard(this.container.inputService.getNextKeyboard());
        }
    }
}
