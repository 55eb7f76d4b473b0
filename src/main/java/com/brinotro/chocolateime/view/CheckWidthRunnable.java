package com.brinotro.chocolateime.view;

/**
 * Posted task that runs the menu's width check and animation.
 */
class CheckWidthRunnable implements Runnable {
    final SecondLevelMenu menu;

    CheckWidthRunnable(SecondLevelMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.checkWidthAndAnimate();
    }
}
