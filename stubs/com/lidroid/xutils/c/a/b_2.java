package com.lidroid.xutils.c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the bundled ORM's column annotation (a ProGuard name kept by the callers): a field
 * stored in the column of the given name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface b_2 {

    /** The column name. */
    String a();
}
