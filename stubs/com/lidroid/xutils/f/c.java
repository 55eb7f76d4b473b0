package com.lidroid.xutils.f;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the bundled utility library's IO helper (a ProGuard name kept by the callers).
 */
public class c {

    /** Closes quietly: a null argument or a failing close is ignored. */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
