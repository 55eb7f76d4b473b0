/*
 * Base for tasks run through execute, where cancel sets a flag that callers and subclasses can
 * read through isCancelled.
 */
package com.brinotro.chocolateime.task;

public abstract class CancellableTask {

    private boolean cancelled = false;

    public CancellableTask()
    {
    }

    public void cancel()
    {
        cancelled = true;
    }

    protected void checkCancelled()
    {
        if (cancelled) {
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public abstract void execute() throws Exception;
}
