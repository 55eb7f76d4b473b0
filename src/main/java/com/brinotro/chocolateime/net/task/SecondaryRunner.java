/*
 * Runs a CancellableTask on a LoggingThread and reports the outcome to a SecondaryCallback through
 * ChocolateIME.handler and SecondaryDispatch. start spawns the thread, and run maps each ending to
 * a code and an optional SystemException. cancel interrupts a live thread after the thread asks
 * the task to cancel. Cancellation paths log nothing here, while failures are logged under TAG.
 */
package com.brinotro.chocolateime.net.task;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.h.exception.DefaultSystemException;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.task.CancellableTask;
import com.brinotro.chocolateime.thread.LoggingThread;
import com.brinotro.chocolateime.util.Logger;

public class SecondaryRunner {
    private static final String TAG = SecondaryRunner.class.getSimpleName();

    public static class SecondaryThread extends LoggingThread {
        CancellableTask protocol;

        SecondaryCallback callback;

        SecondaryThread(CancellableTask protocol, SecondaryCallback callback) {
            this.protocol = protocol;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Stays 0 only if execute completes and no interrupt was requested before or after it.
            int code = 0;
            SystemException exception = null;
            try {
                checkInterrupted();
                protocol.execute();
                checkInterrupted();
            } catch (InterruptedException e) {
                // Cancellation, whether seen as a requested interrupt or as a
                // DefaultSystemException, yields 50000 and a null exception.
                code = 50000;
            } catch (DefaultSystemException e) {
                code = 50000;
            } catch (SystemException e) {
                exception = e;
                Logger.error(TAG, "Execute protocol error", e);
                code = e.getErrorCode();
            } catch (Exception e) {
                Logger.error(TAG, "Execute protocol error", e);
                // Unexpected exceptions become a SystemException with code 30000, so the callback
                // gets a non-null exception for them.
                exception = new SystemException(30000, e);
                code = 30000;
            }
            postResult(callback, code, exception);
        }

        private void checkInterrupted() throws InterruptedException {
            if (isInterruptRequested()) {
                throw new InterruptedException();
            }
        }

        @Override
        public void interrupt() {
            // Cancelling the task first lets a blocked execute finish, after which the second
            // check reports the cancel.
            protocol.cancel();
            super.interrupt();
        }
    }

    public interface SecondaryCallback {

        /**
         * 执行请求结果callback
         * 
         * @param code
         *            返回代码
         * @param exception
         *            执行请求异常对象
         */
        void onResult(int code, SystemException exception);
    }

    /**
     * A null task starts nothing and returns null, and its callback is never called.
     */
    public static SecondaryThread start(CancellableTask protocol, SecondaryCallback callback) {
        if (protocol == null) {
            return null;
        }
        SecondaryThread thread = new SecondaryThread(protocol, callback);
        thread.start();
        return thread;
    }

    /**
     * A null callback means no dispatch is posted at all.
     */
    private static void postResult(SecondaryCallback callback, int code, SystemException exception) {
        if (callback != null) {
            ChocolateIME.handler.post(new SecondaryDispatch(callback, code, exception));
        }
    }

    public static void cancel(LoggingThread thread) {
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            thread.interrupt();
        }
    }
}
