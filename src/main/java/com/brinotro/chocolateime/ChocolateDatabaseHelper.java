/*
 * Creates and migrates the SQLite file holding three tables (scene words, cloud-word blacklist and
 * scene), each built from a pair of parallel arrays of column names and column types, and wraps
 * the common read and write calls. Every method that touches the database, including close and
 * deleteDatabase, holds the lock on the ChocolateDatabaseHelper class object, so calls from any
 * instance are serialized. The write helpers print or report failures and return -1 instead of
 * throwing, while rawQuery2 and query2 pass exceptions on to the caller. onCreate and onUpgrade
 * work on the database they are handed rather than opening it again.
 */
package com.brinotro.chocolateime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ChocolateDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open;
     * migrateFromVersion only acts for stored versions below 6, so a file at version 6, 7 or 8 is
     * left as it is.
     */
    protected static final int DATABASE_VERSION = 9;
    
    public static final String DATABASE_NAME = "chocolateimedb";
    public static final String TABLE_SCENE_WORDS = "t_scene_words";
    
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = VERSION_1 + 1;
        
    
    /**
     * 黑名单表
     */
    public static final String TABLE_CLOUD_WORDS_BLACKLIST = "t_cloud_words_blacklist";
    /**
     * 场景主表
     */
    public static final String TABLE_SCENE = "t_scene";
    
    public static final String COLUMN_ID = "f_id";
    
    public static final String COLUMN_GRID_ID = "f_grid_id";
    
    public static final String COLUMN_FREQ = "f_freq";
    
    public static final String COLUMN_MD5 = "f_md5";
    
    public static final String COLUMN_UPDATE_TIME = "f_update_time";
    
    public static final String COLUMN_HAD_ADDED = "f_had_added";
    
    /**
     * Index i here pairs with index i of SCENE_WORDS_COLUMN_TYPES in createTable; both arrays hold
     * ten entries, so a new column has to be added to both at the same position.
     */
    public static final String[] SCENE_WORDS_COLUMNS = new String[] { COLUMN_ID,
        "f_word", "f_word_hzcode", "f_pinyin",
        COLUMN_GRID_ID, COLUMN_FREQ, "f_user_freq",
        "f_last_time", "f_reserve1", "f_reserve2"};
    //t_scene_words表的字段类型
    private static final String[] SCENE_WORDS_COLUMN_TYPES = new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT",
        "text", "text", "text",
        "text", "integer","integer",
        "text", "text", "text"};
    
    //云黑名单表字段
    public static final String[] BLACKLIST_COLUMNS = new String[] { COLUMN_ID,
        "f_word", "f_word_hzcode", "f_pinyin",
        COLUMN_GRID_ID, "f_word_type",
        COLUMN_FREQ, "f_reserve1", "f_reserve2"};
    
    //云黑名单表字段类型
    private static final String[] BLACKLIST_COLUMN_TYPES = new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT",
        "text", "text", "text",
        "text", "text",
        "integer", "text", "text"
    };
    //t_scene 表的字段
    private static final String[] SCENE_COLUMNS = new String[]{
      COLUMN_ID, COLUMN_GRID_ID, COLUMN_FREQ, COLUMN_MD5, COLUMN_UPDATE_TIME, COLUMN_HAD_ADDED   
    };
    //t_scene 表的字段类型
    private static final String[] SCENE_COLUMN_TYPES = new String[] { 
    	"INTEGER PRIMARY KEY AUTOINCREMENT", "text", "INTEGER DEFAULT 0", "text", "long", "TINYINT"  
    };

    /**
     * Used only by deleteDatabase, which does nothing when it is null.
     */
    private Context context;

    /**
     * Opens the default database file at DATABASE_VERSION; the second constructor lets a caller
     * choose the file name, cursor factory and version.
     */
    public ChocolateDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public ChocolateDatabaseHelper(Context context, String name,
            CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// Creates all three tables on a fresh file, handing createTable the db being created so it
    	// never has to call getWritableDatabase during the open.
    	this.createTable(db, TABLE_SCENE_WORDS, SCENE_WORDS_COLUMNS,
    			SCENE_WORDS_COLUMN_TYPES);
        this.createTable(db, TABLE_CLOUD_WORDS_BLACKLIST, BLACKLIST_COLUMNS,
                BLACKLIST_COLUMN_TYPES);
        this.createTable(db, TABLE_SCENE, SCENE_COLUMNS, SCENE_COLUMN_TYPES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Takes the same class-wide lock as every other method, so no helper call runs while the
    	// schema is changing.
    	synchronized (ChocolateDatabaseHelper.class) {
    		migrateFromVersion(db, oldVersion);
		}
    }

	/**
	 * Only t_scene is rebuilt, losing its rows, and only when the stored version is below 6; for
	 * example an upgrade from 5 to 9 drops and recreates t_scene while t_scene_words and the
	 * blacklist keep their data.
	 */
	private void migrateFromVersion(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 6) {
			// getWritableDatabase() may not be called while the database is being opened
    		this.dropTable(db, TABLE_SCENE);
    		this.createTable(db, TABLE_SCENE, SCENE_COLUMNS, SCENE_COLUMN_TYPES);
		}
	}

	@Override
	public void close() {
		// Locking here keeps close from running in the middle of another helper call that holds
		// the same lock.
		synchronized (ChocolateDatabaseHelper.class) {
			super.close();
		}
	}

	/**
	 * Runs one statement on the writable database; any error is printed and dropped, so the caller
	 * cannot tell whether it ran.
	 */
	public void execSql(String s) {
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
        		getWritableDatabase().execSQL(s);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Unlike the write helpers, errors reach the caller here; the cursor is returned as the lock
	 * is released, so it is read outside the lock and the caller must close it.
	 */
	public Cursor rawQuery2(String sql, String[] selectionArgs) throws Exception {
        synchronized (ChocolateDatabaseHelper.class) {
			return getWritableDatabase().rawQuery(sql, selectionArgs);
        }
    }

    /**
     * Runs a DISTINCT query (the first argument is true) on the readable database; exceptions
     * propagate as in rawQuery2.
     */
    public Cursor query2(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) throws Exception {
    	synchronized (ChocolateDatabaseHelper.class) {
    		return getReadableDatabase().query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
    }
    
    /**
     * Builds one row from parallel columns and values arrays, where values must be at least as
     * long as columns, and returns the new row id, or -1 when SQLite rejects the row or an
     * exception is caught.
     */
    public long insertRow(String table, String[] columns, String[] values) {
        long id = -1;
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
                SQLiteDatabase db = getWritableDatabase();
            	ContentValues cv = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    cv.put(columns[i], values[i]);
                }
                id = db.insert(table, null, cv);
			}
        } catch (Exception e) {
        	// On an exception the helper is closed, ignoring any error from close itself, and the
        	// failure is sent to ChocolateIME.reportException before being printed.
        	try{
            close();
        	}catch(Exception e1){}
            ChocolateIME.reportException(e);
            e.printStackTrace();
        }
        return id;
    }
    
    /**
     * Same as insertRow but writes through the caller's db, which suits onCreate or onUpgrade
     * where getWritableDatabase may not be called; a failure still closes this helper.
     */
    public long insertRowInDatabase(SQLiteDatabase db, String table, String[] columns, String[] values) {
        long id = -1;
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	ContentValues cv = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    cv.put(columns[i], values[i]);
                }
                id = db.insert(table, null, cv);
			}
        } catch (Exception e) {
        	try{
            close();
        	}catch(Exception e1){}
            ChocolateIME.reportException(e);
            e.printStackTrace();
        }
        return id;
    }
    
    /**
     * Returns the number of rows deleted, or -1 if an exception was caught; SQLiteDatabase.delete
     * removes every row when whereClause is null.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        int count = -1;
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	 count = getWritableDatabase().delete(table, whereClause, whereArgs);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Sets each named column to the string at the same index on the rows picked by whereClause and
     * returns how many changed, or -1 after an exception.
     */
    public int updateRows(String table, String[] columns, String[] values, String whereClause,
            String[] whereArgs) {
        int count = -1;
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
                SQLiteDatabase db = getWritableDatabase();
            	ContentValues cv = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    cv.put(columns[i], values[i]);
                }
                count = db.update(table, cv, whereClause, whereArgs);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Joins each column name with the type at the same index into one CREATE TABLE statement; a
     * null db makes it open the writable database, and columns needs at least one entry with
     * colieTypes no shorter.
     */
    public void createTable(SQLiteDatabase db, String table, String[] columns,
            String[] colieTypes) {
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	if (db == null) {
                    db = getWritableDatabase();
                }

                String sql = "CREATE TABLE " + table + " (";
                for (int i = 0; i < columns.length; i++) {
                    sql += columns[i] + " " + colieTypes[i] + ",";
                }
                // Every column adds a trailing comma, so the last character is cut before closing
                // the list; for columns {f_id, f_md5} with types {INTEGER PRIMARY KEY
                // AUTOINCREMENT, text} the result is CREATE TABLE t (f_id INTEGER PRIMARY KEY
                // AUTOINCREMENT,f_md5 text).
                sql = sql.substring(0, sql.length() - 1) + ")";
                // A table that already exists makes execSQL throw, and that is only printed below.
                db.execSQL(sql);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes all rows but keeps the table and its schema.
     */
    public void clearTable(String table) {
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	String sql = "DELETE FROM " + table;
                this.getWritableDatabase().execSQL(sql);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the db it is given with no fallback, so it can run inside onUpgrade; IF EXISTS keeps a
     * missing table from being an error.
     */
    public void dropTable(SQLiteDatabase db, String table) {
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	 String sql = "DROP TABLE IF EXISTS " + table;
                 db.execSQL(sql);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drop, but it opens the writable database itself, so it is for use outside onCreate and
     * onUpgrade.
     */
    public void dropTableIfExists(String table) {
        try {
        	synchronized (ChocolateDatabaseHelper.class) {
            	String sql = "DROP TABLE IF EXISTS " + table;
                this.getWritableDatabase().execSQL(sql);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file named DATABASE_NAME through the Context, even when this helper was built
     * with a different name.
     */
    public void deleteDatabase() {
    	if (context != null) {
    		synchronized (ChocolateDatabaseHelper.class) {
    			context.deleteDatabase(DATABASE_NAME);		
			}
    	}
    }
}
