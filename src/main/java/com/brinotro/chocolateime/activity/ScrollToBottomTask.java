/*
 * Posted by FileWroteReceiver; scrolls the activity's scroll view down to logView's measured
 * height to show the end of the log.
 */
package com.brinotro.chocolateime.activity;

    class ScrollToBottomTask implements Runnable {

        ScrollToBottomTask(FileWroteReceiver r) {
            receiver = r;
        }

        @Override
        public void run() {
            receiver.activity.scrollView.smoothScrollTo(0, receiver.activity.logView.getMeasuredHeight());
        }

        private final FileWroteReceiver receiver;
    }
