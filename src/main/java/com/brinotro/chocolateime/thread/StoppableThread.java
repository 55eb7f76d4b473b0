/*
 * Thread that runs at minimum priority and keeps a separate, never-cleared flag for interrupt
 * requests. interrupt both interrupts the thread and sets the flag, while interruptImmediately
 * only interrupts. checkCurrentInterrupted reads that flag on a StoppableThread, so it does not
 * see an interruptImmediately call. Other threads fall back to Thread.interrupted after a debug
 * log.
 */
package com.brinotro.chocolateime.thread;

import com.brinotro.chocolateime.util.Logger;

public class StoppableThread extends Thread {
    private boolean interruptRequested = false;

    @Override
    public State getState() {
        try {
            return super.getState();
        } catch (final ArrayIndexOutOfBoundsException e) {
            return State.TERMINATED;
        }
    }

    @Override
    public synchronized void start() {
        // Priority is lowered just before starting, so each StoppableThread begins at
        // MIN_PRIORITY.
        setPriority(Thread.MIN_PRIORITY);
        super.start();
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        interruptRequested = true;
    }

    public synchronized void interruptImmediately() {
        super.interrupt();
    }

    public synchronized boolean isInterruptRequested() {
        return interruptRequested;
    }

    public static boolean checkCurrentInterrupted() {
        if (Thread.currentThread() instanceof StoppableThread) {
            return ((StoppableThread) Thread.currentThread()).isInterruptRequested();
        }
        Logger.debug(Thread.currentThread() + " is not XThread.");
        return Thread.interrupted();
    }
}
