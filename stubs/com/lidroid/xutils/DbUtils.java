package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lidroid.xutils.c.c.f;
import com.lidroid.xutils.c.d.i;
import com.lidroid.xutils.d.b_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the bundled ORM's database class (the ProGuard names are the callers'): a small ORM
 * on android.database.sqlite. Each entity class has one table, named by its table annotation, with
 * a column for each field that carries the column annotation, and its int "id" field (declared in
 * the class or a superclass) as the generated primary key. String columns are TEXT; int, long,
 * boolean (1 or 0) and Date (milliseconds, or NULL) columns are INTEGER. Tables are created on
 * first use. Every SQLite or reflection failure is thrown as the checked b_2.
 */
public class DbUtils {

    /** Told when the stored version of the database differs from the one asked for. */
    public interface DbUpgradeListener {
        void a(DbUtils db, int oldVersion, int newVersion);
    }

    private static final String TAG = "DbUtils";
    private static final String ID = "id";
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens or creates the database. A new database just takes the version; one stored under
     * another version runs the listener with both versions first.
     */
    public static DbUtils a(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.a(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Logs each SQL statement when set. */
    public void b(boolean debug) {
        this.debug = debug;
    }

    /** Saves: inserts the entity and writes the generated id into it. */
    public void c(Object entity) throws b_2 {
        Table table = table(entity.getClass());
        try {
            table.setId(entity, database.insertOrThrow(table.name, null, table.values(entity)));
        } catch (SQLException | ReflectiveOperationException e) {
            throw new b_2(e);
        }
    }

    /** Updates the entity's row, by id: the given columns, or all of them when none is given. */
    public void a(Object entity, String... columns) throws b_2 {
        Table table = table(entity.getClass());
        try {
            database.update(table.name, table.values(entity, columns), ID + " = ?",
                    new String[] { String.valueOf(table.id.get(entity)) });
        } catch (SQLException | ReflectiveOperationException e) {
            throw new b_2(e);
        }
    }

    /** Deletes the entity's row, by id. */
    public void a(Object entity) throws b_2 {
        try {
            a(entity.getClass(), table(entity.getClass()).id.get(entity));
        } catch (IllegalAccessException e) {
            throw new b_2(e);
        }
    }

    /** Deletes the entity's row, by id (the upgrade uses it to reset rows). */
    public void e(Object entity) throws b_2 {
        a(entity);
    }

    /** Deletes the row with the given id. */
    public void a(Class<?> entityType, Object id) throws b_2 {
        Table table = table(entityType);
        try {
            database.delete(table.name, ID + " = ?", new String[] { String.valueOf(id) });
        } catch (SQLException e) {
            throw new b_2(e);
        }
    }

    /** Finds every row of the entity class. */
    public <T> List<T> c(Class<T> entityType) throws b_2 {
        return b(f.a(entityType));
    }

    /** Finds the rows the selector matches, in its order. */
    public <T> List<T> b(f selector) throws b_2 {
        return query(selector, selector.getLimit());
    }

    /** Finds the first row the selector matches, or null. */
    public <T> T a(f selector) throws b_2 {
        List<T> found = query(selector, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** Counts the rows the selector matches. */
    public long c(f selector) throws b_2 {
        Table table = table(selector.getEntityType());
        try {
            return DatabaseUtils.queryNumEntries(database, table.name, selector.getWhere(), selector.getArgs());
        } catch (SQLException e) {
            throw new b_2(e);
        }
    }

    /** Runs a statement that returns no rows. */
    public void a(String sql) throws b_2 {
        exec(sql);
    }

    /** Drops the entity class's table. */
    public void g(Class<?> entityType) throws b_2 {
        synchronized (createdTables) {
            exec("DROP TABLE IF EXISTS " + i.a(entityType));
            createdTables.remove(entityType);
        }
    }

    /** Creates the entity class's table unless it exists. */
    public void e(Class<?> entityType) throws b_2 {
        table(entityType);
    }

    private void exec(String sql) throws b_2 {
        if (debug) {
            Log.d(TAG, sql);
        }
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new b_2(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(f selector, String limit) throws b_2 {
        Table table = table(selector.getEntityType());
        String sql = SQLiteQueryBuilder.buildQueryString(false, table.name, null, selector.getWhere(), null,
                null, selector.getOrderBy(), limit);
        if (debug) {
            Log.d(TAG, sql + " " + Arrays.toString(selector.getArgs()));
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.getArgs());
            while (cursor.moveToNext()) {
                rows.add((T) table.read(cursor));
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new b_2(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /** The entity class's mapping, with its table created on first use. */
    private Table table(Class<?> entityType) throws b_2 {
        Table table;
        synchronized (TABLES) {
            table = TABLES.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                TABLES.put(entityType, table);
            }
        }
        synchronized (createdTables) {
            if (!createdTables.contains(entityType)) {
                exec(table.createSql);
                createdTables.add(entityType);
            }
        }
        return table;
    }

    /** An entity class's table: its name, id field and column fields. */
    private static final class Table {

        final Class<?> type;
        final String name;
        final Field id;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        final String createSql;

        Table(Class<?> type) throws b_2 {
            this.type = type;
            name = i.a(type);
            Field idField = null;
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    com.lidroid.xutils.c.a.b_2 column = field.getAnnotation(com.lidroid.xutils.c.a.b_2.class);
                    if (ID.equals(field.getName()) && idField == null) {
                        idField = field;
                    } else if (column != null && !columns.containsKey(column.a())) {
                        Class<?> t = field.getType();
                        if (t != String.class && t != int.class && t != long.class && t != boolean.class
                                && t != Date.class) {
                            throw new b_2("Unsupported column type " + t.getName() + " of " + field);
                        }
                        field.setAccessible(true);
                        columns.put(column.a(), field);
                        sql.append(", ").append(column.a()).append(t == String.class ? " TEXT" : " INTEGER");
                    }
                }
            }
            if (idField == null) {
                throw new b_2("No id field in " + type.getName());
            }
            idField.setAccessible(true);
            id = idField;
            createSql = sql.append(')').toString();
        }

        ContentValues values(Object entity, String... only) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                String key = column.getKey();
                if (only.length > 0 && !Arrays.asList(only).contains(key)) {
                    continue;
                }
                Object value = column.getValue().get(entity);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else {
                    values.put(key, (String) value);
                }
            }
            return values;
        }

        void setId(Object entity, long value) throws IllegalAccessException {
            if (id.getType() == long.class) {
                id.setLong(entity, value);
            } else {
                id.setInt(entity, (int) value);
            }
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            setId(entity, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class) {
                    field.setInt(entity, cursor.getInt(index));
                } else if (t == long.class) {
                    field.setLong(entity, cursor.getLong(index));
                } else if (t == boolean.class) {
                    field.setBoolean(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.isNull(index) ? null : new Date(cursor.getLong(index)));
                }
            }
            return entity;
        }
    }
}
