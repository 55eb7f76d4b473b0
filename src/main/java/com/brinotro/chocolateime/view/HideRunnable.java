/*
 * Runnable that calls checkWidthAndAnimate on the second-level menu each time it is run.
 */
package com.brinotro.chocolateime.view;

class HideRunnable implements Runnable {
    final SecondLevelMenu menu;

    HideRunnable(SecondLevelMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.checkWidthAndAnimate();
    }
}
