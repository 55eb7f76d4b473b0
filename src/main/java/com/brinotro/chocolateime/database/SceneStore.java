/*
 * Keeps a capped table of per-app usage rows keyed by the f_grid_id column, each with an update
 * time and a use counter f_freq. recordUsage is the main write path. It looks up the row through
 * findIdByGrid and either updates it in place through updateById, or inserts a new row through
 * updateColumns. Before an insert, once countRows reaches maxRows, it evicts the least used,
 * oldest row and its scene file. getSceneName and loadRecord read by the same key column. Every
 * query here catches its exceptions, closes its cursor and falls back to a default value.
 */
package com.brinotro.chocolateime.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brinotro.chocolateime.ChocolateDatabaseHelper;
import com.brinotro.chocolateime.account.PrizeRecord;
import com.brinotro.chocolateime.cloudword.SceneWordManager;

import java.io.File;

public class SceneStore {

	private ChocolateDatabaseHelper helper;
	private String tableName = "";
	/**
	 * Row cap checked before each insert in recordUsage; at 20 or more rows one row is evicted
	 * first, so a successful eviction keeps the table at 20.
	 */
	private static final int maxRows = 20;

	public SceneStore(Context mContext) {
		this.helper = new ChocolateDatabaseHelper(mContext);
	}

	/**
	 * Returns the first column of the first t_scene row whose f_grid_id equals appName, or an
	 * empty string when no row matches or the query throws.
	 */
	public String getSceneName(String appName) {
		Cursor cursor = null;
		String sceneName = "";
		try {
			String[] columns = {""};
			cursor = this.helper.query2("t_scene", columns,
	                "f_grid_id = ?",
	                new String[] {appName}, null, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					sceneName = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return sceneName;
	}

	/**
	 * Counts the rows in tableName; returns 0 if the query fails, which makes recordUsage skip
	 * eviction.
	 */
	private int countRows() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = helper.rawQuery2("SELECT COUNT(*) FROM " + tableName, null);
            if (null != cursor && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }
	
	/**
	 * Adds a new row through insertRow rather than changing an existing one; values[i] is stored
	 * in columns[i].
	 */
	public void updateColumns(String[] columns, String[] values) {
		helper.insertRow(tableName, columns, values);
	}

	/**
	 * 记录应用信息
	 *
	 * @param appName app包名NAME
	 */
	public long recordUsage(String appName, String sceneName, boolean add) {
		// One timestamp is both stored in the row and returned to the caller.
		long last = System.currentTimeMillis();
		String[] columns = { "", "", "", "" };
		// The add flag is stored as 1 or 0; values[i] pairs with columns[i], and updateById relies
		// on that same order.
		String[] values = { appName, sceneName, String.valueOf(last), String.valueOf(add ? 1 : 0) };
		int id = findIdByGrid(appName);
		if (id == -1) {
		    // Eviction runs only for a new key; an existing key is updated in place and never
		    // grows the table.
		    if (countRows() >= maxRows) {
		        Cursor cursor = null;
		        int id2del = -1;
	    		try {
	                // Ordering by f_freq then f_update_time with a limit of one picks the least
	                // used row, and among ties the one updated longest ago; e.g. rows with freq 1
	                // at time 100 and freq 1 at time 50 yield the second.
	                cursor = helper.query2(tableName, new String[] {"", "", ""}, null,
	                        null, null, null, "f_freq ASC,f_update_time ASC"
	                        , " 1 ");
	                if (cursor != null && cursor.moveToFirst()) {
	                	id2del = cursor.getInt(0);
	                	String sname = cursor.getString(1);
	            		long updatetime = cursor.getLong(2);
	            		// The scene file name is built from the evicted row's scene name and
	            		// update time joined by an underscore, so the file is removed together
	            		// with its row.
	            		File del = new File(String.format(SceneWordManager.SCENE_FILE_PATTERN, sname + "_" + updatetime));
	            		if (del != null && del.exists()) {
	            			del.delete();
	            		}
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                if (null != cursor) {
	                    cursor.close();
	                }
	            }
	    		// When no row was read, id2del stays -1, so this delete targets f_id -1.
	    		String delsql3 = "DELETE FROM " + tableName + " WHERE f_id=" + id2del;
                helper.execSql(delsql3);
		    }
			updateColumns(columns, values);
		} else {
			updateById(id, add, columns, values);
		}
		return last;
	}

	/**
	 * Builds the UPDATE by hand, setting each column to its value. f_grid_id, and any column
	 * matching the second name check, is quoted through sqlEscapeString. Every other value is
	 * appended unquoted, so it must already be a valid SQL literal such as a number.
	 */
	private void updateById(int id, boolean add, String[] columns, String[] values) {
		StringBuffer statement = new StringBuffer();
		statement.append("UPDATE ").append(tableName).append(" SET ");
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			statement.append(column).append("=");

			if (column.equals("f_grid_id") || column.equals("")) {
				statement.append(DatabaseUtils.sqlEscapeString(String.valueOf(values[i])));
			} else {
				statement.append(values[i]);
			}
			statement.append(",");
		}

		// Each column leaves a trailing comma; with add it is followed by the counter increment,
		// otherwise it is dropped. Example: columns {a, b} with add give SET
		// a=..,b=..,f_freq=f_freq+1 WHERE f_id=7.
		if (add) {
			statement.append("f_freq=f_freq+1 ");
		} else {
			statement.deleteCharAt(statement.length() - 1);
		}

		statement.append(" WHERE f_id=").append(id);
		this.helper.execSql(statement.toString());
	}
	
	/**
	 * Returns the first column of the first row matching grid_id as an int, or -1 when none
	 * matches or the query fails; recordUsage treats -1 as a new key.
	 */
	private int findIdByGrid(String grid_id) {
		Cursor cursor = null;
		int id = -1;

		try {
			String[] columns = {""};
			cursor = this.helper.query2(tableName, columns,
					"f_grid_id = ?", new String[] {grid_id}, null, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Returns a record filled from the first matching row, with the name set to gridId and
	 * redeemed true only when the fifth column is 1. With no match or a failure, the record keeps
	 * PrizeRecord's defaults and its name is not set.
	 */
	public PrizeRecord loadRecord(String gridId) {
		PrizeRecord record = new PrizeRecord();

		Cursor cursor = null;

		try {
			String[] columns = {"","","","",""};
			cursor = this.helper.query2(tableName, columns,
					"f_grid_id = ?", new String[] {gridId}, null, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					record.setName(gridId);
					record.setQuantity(cursor.getInt(1));
					record.setCode(cursor.getString(2));
					record.setTimestamp(cursor.getLong(3));
					record.setRedeemed(cursor.getInt(4) == 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return record;
	}
}
