/*
 * Runs the input method's reset task on its own thread and clears the reference afterwards.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.thread.StoppableThread;

class ResetTaskRunnable extends StoppableThread {
    final LatinIME ime;

    ResetTaskRunnable(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void run() {
        try {
            ime.runResetTask();
        } finally {
            // In a finally block so the reference is cleared even if runResetTask throws.
            ime.resetTask = null;
        }

    }
}
