/*
 * Wraps android.util.Log so that each message is prefixed with the calling thread, method and
 * line, and tagged with the caller's source file name when no tag is given. Each logging method
 * does nothing unless LatinIME.logEnabled is set and catches any Exception, so no Exception from
 * logging reaches the caller. getCallerInfo finds the caller by walking the current stack past
 * native, Thread and Logger frames. logWithStack walks the stack the same way to record two frames
 * and prints them through debug.
 */
package com.brinotro.chocolateime.util;

import android.util.Log;

import com.brinotro.chocolateime.LatinIME;

/**
 * 
 * 日志包装类
 * 
 */
public class Logger {

    /**
     * Fallback tag, used when the caller's frame has no file name or the stack cannot be read.
     */
    private static final String TAG = "ChocolateIME";

    public static void logWithStack(String message) {
        try {
            // Slot 0 is the message, slot 1 the direct caller and slot 2 that caller's caller; a
            // slot left null prints as "null".
            String[] information = new String[3];
            information[0] = message;

            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            if (stacks != null) {
                int nextIndex = 1;

                for (StackTraceElement stack : stacks) {
                    if (nextIndex == information.length) {
                        break;
                    }

                    // Skipping native, Thread and Logger frames makes the first kept frame the
                    // code that called logWithStack.
                    if (stack.isNativeMethod()
                            || stack.getClassName().equals(Thread.class.getName())
                            || stack.getClassName().equals(Logger.class.getName())) {
                        continue;
                    }

                    if (nextIndex == 1) {
                        information[1] = "Method " + stack.getMethodName() + " called ("
                                + stack.getFileName() + ":" + stack.getLineNumber() + ")";
                        nextIndex++;
                    } else if (nextIndex == 2) {
                        information[2] = "From " + stack.getMethodName() + " ("
                                + stack.getFileName() + ":" + stack.getLineNumber() + ")";
                        nextIndex++;
                    } else {
                        break;
                    }
                }

                // Goes through debug, so it prints only when logEnabled is set; debug's own caller
                // lookup also skips Logger frames, so its prefix names the same caller.
                debug(information[0] + "\n\t" + information[1] + "\n\t" + information[2]);
            }
        } catch (Exception e) {

        }
    }

    private static String[] getCallerInfo() {
        try {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            if (stacks == null) {
                return null;
            }

            for (StackTraceElement stack : stacks) {
                if (stack.isNativeMethod() || stack.getClassName().equals(Thread.class.getName()) || stack.getClassName().equals(
                        Logger.class.getName())) {
                    continue;
                }
                String cn = stack.getFileName();
                String[] result = new String[2];
                result[0] = (cn == null ? TAG : cn);
                result[1] = "[ " + Thread.currentThread().getName() + "::" + stack.getMethodName() + ":"
                        + stack.getLineNumber() + " ]";
                return result;
            }
        } catch (Exception e) {

        }
        // Reached when no frame qualifies or the lookup throws, giving TAG and an empty prefix.
        String[] result = new String[2];
        result[0] = TAG;
        result[1] = "";
        return result;
    }

    public static synchronized void info(Object message) {
        try {
            info(null, message);
        } catch (Exception e) {

        }
    }

    public static void info(String tag, Object message) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            // A null message throws on toString, and the throw is swallowed, so nothing is logged.
            Log.i(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + message.toString());
        } catch (Exception e) {

        }
    }

    public static void debug(Object object) {
        try {
            debug(null, object);
        } catch (Exception e) {

        }
    }

    public static void debug(String tag, Object object) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            Log.d(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + object.toString());
        } catch (Exception e) {

        }
    }

    public static void verbose(Object object) {
        try {
            verbose(null, object);
        } catch (Exception e) {

        }
    }

    public static void verbose(String tag, Object object) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            Log.v(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + object.toString());
        } catch (Exception e) {

        }
    }

    public static void verbose(String tag, Object message, Throwable throwable) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            // Same format as the two-argument verbose, with the throwable passed to Log as the
            // third argument.
            Log.v(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + message.toString(), throwable);

        } catch (Exception e) {

        }
    }

    public static synchronized void warn(Object message) {
        try {
            warn(null, message);
        } catch (Exception e) {

        }
    }

    public static void warn(String tag, Object message) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            Log.w(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + message.toString());

        } catch (Exception e) {

        }
    }

    public static void error(Object message) {
        try {
            error(null, message);
        } catch (Exception e) {

        }
    }

    public static void error(String tag, Object message) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            Log.e(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + message.toString());

        } catch (Exception e) {

        }
    }

    public static void logException(Throwable e) {
        try {
            // Logged at error level, tagged with the caller's file name.
            error(null, "Exception: ", e);
        } catch (Exception e1) {

        }
    }

    public static void logException(String msg, Throwable e) {
        try {
            error(null, msg, e);
        } catch (Exception e1) {

        }
    }

    public static void error(String tag, String message, Throwable exception) {
        if (!LatinIME.logEnabled) {
            return;
        }
        try {
            String[] callerInfo = getCallerInfo();
            // The message is concatenated rather than passed to toString, so a null message logs
            // as "null" instead of being dropped.
            Log.e(tag == null ? callerInfo[0] : tag, callerInfo[1] + " -- " + message, exception);
        } catch (Exception e) {

        }
    }

}
