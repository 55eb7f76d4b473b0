package com.lidroid.xutils.c.c;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the bundled ORM's query selector (a ProGuard name kept by the callers). Its terms
 * join flat, in the order they are added ("a AND b OR c"), and every value is bound as an argument
 * (booleans as 1 or 0, dates as milliseconds). DbUtils runs it.
 */
public class f {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit;

    protected f(Class<?> entityType) {
        this.entityType = entityType;
    }

    /** A selector over the table of the given entity class. */
    public static f a(Class<?> entityType) {
        return new f(entityType);
    }

    /** Where: replaces the terms so far with this one. */
    public f a(String column, String op, Object value) {
        where.setLength(0);
        args.clear();
        return term(null, column, op, value);
    }

    /** And. */
    public f b(String column, String op, Object value) {
        return term(" AND ", column, op, value);
    }

    /** Or. */
    public f c(String column, String op, Object value) {
        return term(" OR ", column, op, value);
    }

    /** Order by a column, ascending, after the orders so far. */
    public f c(String column) {
        return a(column, false);
    }

    /** Order by a column, descending when desc is set, after the orders so far. */
    public f a(String column, boolean desc) {
        orderBy.append(orderBy.length() > 0 ? ", " : "").append(column).append(desc ? " DESC" : " ASC");
        return this;
    }

    /** Limit; 0 means no limit. */
    public f a(int limit) {
        this.limit = limit;
        return this;
    }

    private f term(String join, String column, String op, Object value) {
        if (join != null && where.length() > 0) {
            where.append(join);
        }
        op = op.trim();
        if (value == null) {
            where.append(column).append("!=".equals(op) || "<>".equals(op) ? " IS NOT NULL" : " IS NULL");
            return this;
        }
        where.append(column).append(' ').append(op).append(" ?");
        if (value instanceof Boolean) {
            args.add((Boolean) value ? "1" : "0");
        } else if (value instanceof Date) {
            args.add(String.valueOf(((Date) value).getTime()));
        } else {
            args.add(String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with a ? for each value, or null when there is no term. */
    public String getWhere() {
        return where.length() > 0 ? where.toString() : null;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    /** The ORDER BY clause, or null. */
    public String getOrderBy() {
        return orderBy.length() > 0 ? orderBy.toString() : null;
    }

    /** The LIMIT clause, or null. */
    public String getLimit() {
        return limit > 0 ? String.valueOf(limit) : null;
    }
}
