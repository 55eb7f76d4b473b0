package com.lidroid.xutils.c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the bundled ORM's table annotation (a ProGuard name kept by the callers): names the
 * table an entity class is stored in.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface h {

    /** The table name. */
    String a();
}
