/*
 * Base for background jobs whose work runs in execute. cancel only raises a flag, and a subclass
 * stops by calling checkCancelled at its own checkpoints, which then throws DefaultException.
 * publishProgress sends an integer progress value as an app-wide broadcast under the action and
 * extra names defined here.
 */
package com.brinotro.chocolateime.task;

import android.content.Intent;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.h.exception.DefaultException;

public abstract class BroadcastTask {

    /**
     * Both names are built from the package name, so ChocolateIME.appContext must be set before this
     * class loads.
     */
    public static final String ACTION_TASK_OBSERVER = ChocolateIME.appContext.getPackageName() + ".action.task_observer";
    public static final String EXTRA_PROGRESS = ChocolateIME.appContext.getPackageName() + ".extra.taskobserver.progress";

    public static final int CODE_PROGRESS = 101;
    public static final int CODE_ABORTED = -2;

    private boolean cancelled = false;

    public BroadcastTask()
    {
    }

    public void cancel()
    {
        cancelled = true;
    }

    protected void checkCancelled()
    {
        if (cancelled) {
            // The flag is only ever set, never reset, so once cancelled every later checkpoint
            // throws.
            throw new DefaultException();
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    protected void publishProgress(int progress)
    {
        // Receivers registered for ACTION_TASK_OBSERVER read the value from EXTRA_PROGRESS.
        Intent action = new Intent(ACTION_TASK_OBSERVER);
        action.putExtra(EXTRA_PROGRESS, progress);
        ChocolateIME.appContext.sendBroadcast(action);
    }

    public abstract void execute() throws Exception;
}
