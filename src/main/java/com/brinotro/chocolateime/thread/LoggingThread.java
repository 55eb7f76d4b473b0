/*
 * Thread subclass that records interrupt requests in its own flag and shields getState from an
 * ArrayIndexOutOfBoundsException. interrupt sets the flag after the platform interrupt.
 * checkCurrentInterrupted lets code on any thread ask whether it should stop: on a LoggingThread
 * it reads the sticky flag, and elsewhere it logs and falls back to Thread.interrupted.
 */
package com.brinotro.chocolateime.thread;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.Logger;

/**
 * Thread that log an exception when get the thread state.
 *
 */
public class LoggingThread extends Thread
{
    private static final String TAG = LoggingThread.class.getSimpleName();
    private boolean interruptRequested = false;

    @Override
    public State getState() {
        try {
            return super.getState();
        } catch (final ArrayIndexOutOfBoundsException e) {
            ChocolateIME.reportException(e);
            // The exception is reported and the thread is treated as finished.
            return State.TERMINATED;
        }
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        interruptRequested = true;
    }

    public synchronized boolean isInterruptRequested() {
        return interruptRequested;
    }

    public static boolean checkCurrentInterrupted() {
        if (Thread.currentThread() instanceof LoggingThread) {
            return ((LoggingThread) Thread.currentThread()).isInterruptRequested();
        }
        Logger.debug(TAG, Thread.currentThread() + " is not XThread.");
        // Thread.interrupted clears the interrupt status, unlike the flag path, which never
        // resets.
        return Thread.interrupted();
    }
}
