package com.lidroid.xutils.d;

/**
 * Stand-in for the bundled ORM's checked database exception (a ProGuard name kept by the callers).
 * DbUtils wraps every SQLite and reflection failure in it.
 */
public class b_2 extends Exception {

    private static final long serialVersionUID = 1L;

    public b_2(String message) {
        super(message);
    }

    public b_2(Throwable cause) {
        super(cause);
    }
}
