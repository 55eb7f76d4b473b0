package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.c.c.f;

/**
 * Stand-in for the bundled ORM's query selector under its readable name, which one caller uses.
 * It is the obfuscated selector with readable names for from and where, so it runs anywhere that
 * one is taken.
 */
public class Selector extends f {

    private Selector(Class<?> entityType) {
        super(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        a(column, op, value);
        return this;
    }
}
