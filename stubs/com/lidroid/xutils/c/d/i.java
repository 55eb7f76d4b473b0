package com.lidroid.xutils.c.d;

import com.lidroid.xutils.c.a.h;

/**
 * Stand-in for the bundled ORM's table helper (a ProGuard name kept by the callers).
 */
public class i {

    /** The table of an entity class: the name its table annotation gives, else the class name. */
    public static String a(Class<?> entityType) {
        h table = entityType.getAnnotation(h.class);
        return table != null ? table.a() : entityType.getName().replace('.', '_');
    }
}
