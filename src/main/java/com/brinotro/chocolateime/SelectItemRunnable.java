/*
 * Posted by ContentLayoutListener after layout; selects item 6 of the second level menu through
 * that listener's container.
 */
package com.brinotro.chocolateime;

class SelectItemRunnable implements Runnable {
    final ContentLayoutListener layoutListener;

    SelectItemRunnable(ContentLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        this.layoutListener.container.secondLevelMenu.setSelectedItem(6);
    }
}
