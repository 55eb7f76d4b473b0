/*
 * Runs a BroadcastTask on its own thread and hands the outcome to a ResultCallback through
 * ChocolateIME.handler. start creates and starts a ProtocolThread. Its run method executes the
 * task, turns each ending into an error code plus an optional AppException, and passes them to
 * postResult, which wraps them in a ResultDispatch. cancel interrupts a live thread, and the
 * thread's interrupt override first asks the task to cancel.
 */
package com.brinotro.chocolateime.net.task;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.h.exception.DefaultException;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.thread.StoppableThread;
import com.brinotro.chocolateime.util.Logger;

public class ProtocolRunner {

    public static class ProtocolThread extends StoppableThread {

        final BroadcastTask protocol;

        final ResultCallback callback;

        ProtocolThread(BroadcastTask protocol, ResultCallback callback) {
            this.protocol = protocol;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Zero stays the code only when execute returns and isInterruptRequested is false both
            // before and after it.
            int errorCode = 0;
            AppException exception = null;
            try {
                // The check runs both before and after execute, so a cancel that lands while
                // execute runs is still reported as cancellation even if execute returns normally.
                checkInterrupted();
                protocol.execute();
                checkInterrupted();
            } catch (InterruptedException e) {
                Logger.error("Execute protocol cancel" + protocol.getClass().getSimpleName());
                errorCode = 50000;
            } catch (DefaultException e) {
                Logger.error("Execute protocol cancel" + protocol.getClass().getSimpleName());
                errorCode = 50000;
            } catch (AppException e) {
                exception = e;
                Logger.logException("Execute protocol error", e);
                errorCode = e.getErrorCode();
            } catch (Exception e) {
                Logger.logException("Execute protocol error", e);
                // Any other failure is wrapped with code 30000, so the callback receives a
                // non-null AppException for it.
                exception = new AppException(30000, e);
                errorCode = 30000;
            }
            // Reached on every path, because every Exception is caught above.
            postResult(callback, errorCode, exception);
        }

        private void checkInterrupted() throws InterruptedException {
            if (isInterruptRequested()) {
                throw new InterruptedException();
            }
        }

        @Override
        public void interrupt() {
            // The task is cancelled before the thread is interrupted, so a blocking execute can
            // return and run reaches its second check.
            protocol.cancel();
            super.interrupt();
        }

    }

    public interface ResultCallback {

        /**
         * 执行请求结果callback
         * 
         * @param responseCode
         *            返回代码
         * @param exception
         *            执行请求异常对象
         */
        void onResult(int responseCode, AppException exception);

    }

    /**
     * A null task starts nothing and returns null; keep the returned thread to pass to cancel
     * later.
     */
    public static ProtocolThread start(BroadcastTask protocol, ResultCallback callback) {
        if (protocol == null) {
            return null;
        }
        ProtocolThread thread = new ProtocolThread(protocol, callback);
        thread.start();
        return thread;
    }

    /**
     * With a null callback the result is dropped; otherwise onResult runs later on the handler's
     * thread, not on the worker.
     */
    private static void postResult(ResultCallback callback, int errorCode, AppException exception) {
        if (callback != null) {
            ChocolateIME.handler.post(new ResultDispatch(callback, errorCode, exception));
        }
    }

    public static void cancel(StoppableThread thread) {
        // A terminated thread is skipped; a thread not yet started is still interrupted.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            thread.interrupt();
        }
    }

}
