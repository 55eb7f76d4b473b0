/*
 * Data access for user-defined phrases in the table defined by CustomWordDbHelper, mapping rows to
 * ProfileEntry objects. Every call goes through one helper created per DAO. Reads open a cursor
 * and close it in finally, turning exceptions into an empty list, 0 or false. Writes return or
 * ignore whatever the helper reports. A phrase's keyboard type is carried in the entry's version
 * field and its input code in the encoded name, and close() releases the helper.
 */
package com.brinotro.chocolateime.database;

import android.content.Context;
import android.database.Cursor;

import com.brinotro.chocolateime.account.ProfileEntry;

import java.util.ArrayList;
import java.util.List;

public class CustomWordDao {
	
	private CustomWordDbHelper dbHelper;
	
	public CustomWordDao(Context context) {
		dbHelper = new CustomWordDbHelper(context);
	}
	
	/**
	 * 获取自定义词组列表
	 * @param type 词组种类，默认为0，全部取出
	 */
	public List<ProfileEntry> getCustomWords(int type){
		List<ProfileEntry> list = new ArrayList<ProfileEntry>();
		String[] columns = new String[] { CustomWordDbHelper.COLUMN_ID2, CustomWordDbHelper.COLUMN_CONTENT, CustomWordDbHelper.COLUMN_TYPE };
		String selections = null;
		// Any type of 0 or below leaves the selection null, so every row is returned; results are
		// ordered by the input-code column.
		if(type > 0){
			selections = CustomWordDbHelper.COLUMN_TYPE + " = " + type;
		}
		Cursor cursor = null;
		try {
			cursor = dbHelper.query2(CustomWordDbHelper.TABLE_NAME, columns, selections, null, null, null, CustomWordDbHelper.COLUMN_PINYIN + " ASC", null);
			if(cursor != null){
				while(cursor.moveToNext()){
					ProfileEntry entry = new ProfileEntry();
					entry.setId(cursor.getInt(0));
					entry.setName(cursor.getString(1));
					list.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	public int updateCustomWord(ProfileEntry entry) {
		String[] columns = new String[] { CustomWordDbHelper.COLUMN_ID2, CustomWordDbHelper.COLUMN_CONTENT, CustomWordDbHelper.COLUMN_TYPE, CustomWordDbHelper.COLUMN_PINYIN };
		// Values line up with the columns by index: the type comes from getVersion() and the input
		// code from getEncodedName(). The id column is written with its own value, and the where
		// clause matches that same id.
		String[] objects = new String[] { String.valueOf(entry.getId()), entry.getName(), String.valueOf(entry.getVersion()), entry.getEncodedName() };
		return dbHelper.updateRows(CustomWordDbHelper.TABLE_NAME, columns, objects, CustomWordDbHelper.COLUMN_ID2 + " = " + entry.getId(), null);
	}
	
	/**
	 * 存储自定义词组
	 */
	public long insertCustomWord(ProfileEntry entry) {
		// The id column is left out, so SQLite assigns it through the autoincrement primary key.
		String[] columns = new String[] { CustomWordDbHelper.COLUMN_CONTENT, CustomWordDbHelper.COLUMN_TYPE, CustomWordDbHelper.COLUMN_PINYIN };
		String[] objects = new String[] { entry.getName(), String.valueOf(entry.getVersion()), entry.getEncodedName() };
		return dbHelper.insertRow(CustomWordDbHelper.TABLE_NAME, columns, objects);
	}
	
	/**
	 * 删除自定义词组
	 */
	public void deleteCustomWordById(int id) {
		dbHelper.deleteRows(CustomWordDbHelper.TABLE_NAME, CustomWordDbHelper.COLUMN_ID2 + " = " + id, null);
	}
	
	public void deleteCustomWordByContent(String content) {
		
		// Content is passed as a bound argument, so quotes in the phrase need no escaping.
		// String.valueOf turns a null content into the text "null".
		dbHelper.deleteRows(CustomWordDbHelper.TABLE_NAME, CustomWordDbHelper.COLUMN_CONTENT + " = ?", new String[] { String.valueOf(content) });
	}
	/**
	 * 对应类型下的词组数量
	 */
	public int countCustomWordsByType(int type) {
		String query = "select count(1) from " + CustomWordDbHelper.TABLE_NAME + " where " + CustomWordDbHelper.COLUMN_TYPE + " = " + type;
		Cursor cursor = null;
		try {
			cursor = dbHelper.rawQuery2(query, null);
			// count(1) yields one row, so moveToFirst fails only when no cursor came back; any
			// exception falls through to 0.
			if(cursor != null && cursor.moveToFirst()){
				return cursor.getInt(0);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	/**
	 * 词库是否包含该词
	 * @param content
	 * @return false 不包含
	 */
	public boolean existsCustomWord(String content) {
		String query = "select count(1) from " + CustomWordDbHelper.TABLE_NAME + " where " + CustomWordDbHelper.COLUMN_CONTENT + " = ?";
		Cursor cursor = null;
		try {
			cursor = dbHelper.rawQuery2(query, new String[] { String.valueOf(content) });
			if(cursor != null && cursor.moveToFirst()){
				return cursor.getInt(0) == 0 ? false : true;
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
	public void clearCustomWords() {
		dbHelper.clearTable(CustomWordDbHelper.TABLE_NAME);
	}

	public void close(){
		dbHelper.close();
	}

}
