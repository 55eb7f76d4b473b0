/*
 * Defines the custom-phrase table and rebuilds it when the database is created or upgraded. Both
 * paths hold the ChocolateDatabaseHelper class lock and run migrateFromVersion. For any stored
 * version below 9, that method drops and recreates the table and fills it through
 * CustomPhraseStore, all inside one transaction.
 */
package com.brinotro.chocolateime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinotro.chocolateime.ChocolateDatabaseHelper;
import com.brinotro.chocolateime.CustomPhraseStore;

/**
 * 自定义词组类
 * 字段：ID、内容、输入类型、使用频率、拼音
 *
 */
public class CustomWordDbHelper extends ChocolateDatabaseHelper{

	public static final String TABLE_NAME = "t_custom_word";
	
	public static final String COLUMN_ID2 = "f_id";
	
	public static final String COLUMN_CONTENT = "f_content";
	
	/** 适用键盘类型	 */
	public static final String COLUMN_TYPE = "f_custom_word_type";
	
	/**	词频	 */
	public static final String COLUMN_FREQUENCY = "f_custom_word_frequency";
	
	/**	输入编码	 */
	public static final String COLUMN_PINYIN = "f_custom_word_pinyin";
	
	public static final String DB_NAME = "chocolateimecustomworddb";
	
	private static final String[] COLUMNS = new String[] { COLUMN_ID2, COLUMN_CONTENT, COLUMN_TYPE, COLUMN_FREQUENCY, COLUMN_PINYIN };
	/**
	 * Types pair with COLUMNS by index, so both arrays must change together.
	 */
	private static final String[] COLUMN_TYPES = new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT", "text", "TINYINT", "INTEGER",  "text" };
	private static final int DB_VERSION = 9;
	
	public CustomWordDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate passes version 0, so the migration drops the table just created, rebuilds it
		// and imports into it.
		createTable(db, TABLE_NAME, COLUMNS, COLUMN_TYPES);
		synchronized (ChocolateDatabaseHelper.class) {
			migrateFromVersion(db, 0);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		synchronized (ChocolateDatabaseHelper.class) {
			migrateFromVersion(db, oldVersion);
		}
	}
	private void migrateFromVersion(SQLiteDatabase db, int version) {
		// NOTE: 新加的版本号在这里的标志，只要版本号没高于现在的，就在这里创建表并导入词典。
		
		if (version < 9) {
			db.beginTransaction();
			try {
				dropTable(db, TABLE_NAME);
				createTable(db, TABLE_NAME, COLUMNS, COLUMN_TYPES);
				CustomPhraseStore.getInstance().importUserWords(this, db);
				// Setting the version and marking success come last, so a failed import rolls back
				// the drop, the rebuild and the version change together.
				db.setVersion(9);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

}
