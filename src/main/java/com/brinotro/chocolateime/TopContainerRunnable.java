package com.brinotro.chocolateime;

/**
 * Refreshes the candidate bar's container: its tools, arrows and backgrounds (message 42).
 */
class TopContainerRunnable implements Runnable {
    final CandidateViewTopContainer container;

    TopContainerRunnable(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.refresh();
        container.requestLayout();
    }
}
