/*
 * Keeps one lazily created DbUtils handle on a database file for the theme and gif entity classes,
 * and wraps its calls in methods that print and swallow library exceptions, returning null or 0 on
 * failure. The class is also its own upgrade listener. When the stored version differs from
 * DB_VERSION, it adds the columns each older version lacks. For a downgrade or a version below 3,
 * it runs recreateTables over every entity class. Updates and selector list queries hold a string
 * constant lock; the other calls do not.
 */
package com.brinotro.chocolateime.database;

import android.content.Context;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.c.c.f;
import com.lidroid.xutils.c.d.i;

import java.util.List;

public class DbManager implements DbUtils.DbUpgradeListener {

	private static final String DB_FILE_NAME = "octopus.db";
	private static final int DB_VERSION = 15;

	/**
	 * recreateTables handles these classes in turn and moves on to the next one if a class throws.
	 */
	private static final Class<?>[] ENTITY_CLASSES = { CustomThemeEntity.class,
			GifEntity.class
			};

	/**
	 * Upgrade callback: adds the columns missing from older schema versions,
	 * or recreates the tables on downgrade or very old versions.
	 */
	@Override
	public void a(DbUtils dbUtils, int oldVersion, int newVersion) {
		if (newVersion == oldVersion) {
			return;
		}

		if (oldVersion > newVersion) {
			//降级, 目前不考虑降级
			recreateTables(dbUtils);
			return;
		}

		if (oldVersion < 3) {
			// 版本小于3的数据库直接重建
			recreateTables(dbUtils);
			return;
		}

		// The steps are separate ifs, not else-ifs, so each old version runs every step from its
		// own onward. A version-6 database gets is_deleted_from_server, download_time, every later
		// column and the built-in reset. Versions 12 and 13 both start at the is_custom step.
		if (oldVersion <= 3) {
			addColumn(dbUtils, CustomThemeEntity.class, "is_downloaded", "INTEGER");
		}

		if (oldVersion <= 4) {
			addColumn(dbUtils, CustomThemeEntity.class, "need_upgrade", "INTEGER");
		}

		if (oldVersion <= 5) {
			addColumn(dbUtils, CustomThemeEntity.class, "sharing_title", "TEXT");
		}
		
		if (oldVersion <= 6) {
			addColumn(dbUtils, CustomThemeEntity.class, "is_deleted_from_server", "INTEGER");
		}
		
		if (oldVersion <= 7) {
			addColumn(dbUtils, CustomThemeEntity.class, "download_time", "INTEGER");
		}
		
		if (oldVersion <= 8) {
			addColumn(dbUtils, CustomThemeEntity.class, "product_id", "TEXT");
			addColumn(dbUtils, CustomThemeEntity.class, "price", "INTEGER");
			addColumn(dbUtils, CustomThemeEntity.class, "discount", "INTEGER");
			addColumn(dbUtils, CustomThemeEntity.class, "image_url", "TEXT");
			addColumn(dbUtils, CustomThemeEntity.class, "is_bought", "INTEGER");
		}
		
		if(oldVersion <= 9){
			addColumn(dbUtils, CustomThemeEntity.class, "musictype", "INTEGER");
		}
		
		if(oldVersion <= 10){
			addColumn(dbUtils, CustomThemeEntity.class, "category_name", "TEXT");
			addColumn(dbUtils, CustomThemeEntity.class, "category", "TEXT");
		}

		if (oldVersion <= 11) {
			addColumn(dbUtils, CustomThemeEntity.class, "apply_time" , "INTEGER");
		}
		
		if (oldVersion <= 13) {
			// The default makes existing rows read 0 for is_custom.
			addColumn(dbUtils, CustomThemeEntity.class, "is_custom", "INTEGER default 0");
		}
		
		if( oldVersion <= 14 ) {
			//重置内置主题数据
			try {
				List<CustomThemeEntity> themes = dbUtils.b(f.a(CustomThemeEntity.class).a("is_builtin_theme", "=", true));
				for ( CustomThemeEntity entity : themes ) {
					dbUtils.e(entity);
				}
			} catch (com.lidroid.xutils.d.b_2 e) {
				e.printStackTrace();
			}
		}
	}

	private static void addColumn(DbUtils dbUtils, Class<?> entryClass, String column, String columnType) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ").append(i.a(entryClass));
		sql.append(" ADD COLUMN ").append(column).append(" ").append(columnType);

		try {
			// A failing statement is printed and ignored, so the remaining upgrade steps still
			// run.
			dbUtils.a(sql.toString());
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
	}
	
	private static void recreateTables(DbUtils dbUtils){
		for (Class<?> entityClass : ENTITY_CLASSES){
			try {
				dbUtils.g(entityClass);
				dbUtils.e(entityClass);
			} catch (com.lidroid.xutils.d.b_2 e) {
				e.printStackTrace();
			}
		}
	}

	private DbUtils dbUtils;
	private static DbManager instance;
	private static final String LOCK = "DBLOCK";

	/**
	 * Creates the single instance on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static DbManager getInstance(Context context) {
		if (instance == null) {
			instance = new DbManager(context);
		}
		return instance;
	}

	private DbManager(Context context) {
		dbUtils = DbUtils.a(context, DB_FILE_NAME, DB_VERSION, this);
		dbUtils.b(true);
	}

	public <T> void saveEntity(T entity) {
		try {
			dbUtils.c(entity);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
	}

	public <T> void updateEntity(T entity) {
		// Updates hold LOCK, while saves and deletes call dbUtils directly.
		synchronized (LOCK) {
			try {
				dbUtils.a(entity, new String[0]);
			} catch (com.lidroid.xutils.d.b_2 e) {
				e.printStackTrace();
			}
		}
	}

	public <T> void deleteEntity(T entity) {
		try {
			dbUtils.a(entity);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
	}

	public <T> List<T> findAll(Class<T> entryClass) {
		// Returns null, not an empty list, when the library call throws.
		List<T> entries = null;
		try {
			entries = dbUtils.c(entryClass);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
		return entries;
	}

	public <T> List<T> findAllBySelector(f selector) {
		List<T> entries = null;
		synchronized (LOCK) {
			try {
				entries = dbUtils.b(selector);
			} catch (com.lidroid.xutils.d.b_2 e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	public <T> T findFirstBySelector(f selector) {
		T entry = null;
		try {
			entry = dbUtils.a(selector);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
		return entry;
	}

	public <T> long countAll(Class<T> entryClass) {
		// Counts use a selector with no conditions, so 0 is returned both for an empty table and
		// on failure.
		long count = 0;
		try {
			count = dbUtils.c(f.a(entryClass));
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
		return count;
	}

	public long countBySelector(f selector) {
		long count = 0;
		try {
			count = dbUtils.c(selector);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
		return count;
	}

	public <T> void deleteById(Class<T> entryClass, Object id) {
		try {
			dbUtils.a(entryClass, id);
		} catch (com.lidroid.xutils.d.b_2 e) {
			e.printStackTrace();
		}
	}
}
