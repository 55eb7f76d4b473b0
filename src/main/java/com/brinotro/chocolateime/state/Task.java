/*
 * Provides an abstract base for a titled unit of work that reports changes through a Listener and
 * keeps its last Result. Subclasses supply the running flag, name, start, stop and completion
 * check, and setResult replaces the stored Result each time. The listener defaults to
 * DefaultListener, which throws on any change notification, so setListener must be called before
 * the task notifies.
 */
package com.brinotro.chocolateime.state;

public abstract class Task {
    public static final int FLAG_ALT = 1;
    public static final int STATE_THREE = 3;
    public static final int STATE_TWO = 2;
    public static final int FLAG_ONE = 1;

    /**
     * Inner, non-static class, so each Result is created through a Task instance, as setResult
     * does.
     */
    public class Result {
        public Float progress;
        public Float speed;
        public boolean success;
        public String message;

        public Result(boolean ok, Float progress, Float speed, String message) {
            this.success = ok;
            this.progress = progress;
            this.speed = speed;
            this.message = message;
        }
    }

    private Result result = null;

    protected Listener listener = new DefaultListener(this);

    private String title;
    /**
     * -1 until setCode is called.
     */
    private int code = -1;

    public static final int DEFAULT_TIMEOUT = 30;
    public static final int DEFAULT_DELAY = 2000;
    public static final int MAX_RETRY = 10;

    public interface Listener {
        public void onChanged(Task t, boolean reset);
    }

    public void setListener(Listener f) {
        this.listener = f;
    }

    public abstract boolean isRunning();

    public abstract void setRunning(boolean v);

    public abstract String getName();

    public abstract void start();

    public abstract void stop();

    public abstract boolean isDone();

    protected void setResult(boolean success, Float progress, Float speed, String message) {
        result = new Result(success, progress, speed, message);
    }

    public Result getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sleeps for the given milliseconds; if interrupted, it restores the thread's interrupt flag
     * instead of propagating the exception, so callers can still detect the interruption.
     */
    public void pause(long delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
