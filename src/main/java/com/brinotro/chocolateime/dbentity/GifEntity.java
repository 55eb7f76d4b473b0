/*
 * Persistent record pairing a trigger word with a list of gif names, plus a use frequency and a
 * last-use time; the annotations map the class and fields to storage names. The name list is held
 * as one comma-joined string, written by setGifNames and split back by getGifNames, so names must
 * not contain commas. loadFromFile builds entities from a JSON object mapping each word to an
 * array of names. in() finds the entity with the same word in a list.
 */
package com.brinotro.chocolateime.dbentity;

import android.text.TextUtils;

import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;
import com.lidroid.xutils.c.a.b_2;
import com.lidroid.xutils.c.a.h;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@h(a = "gif")
public class GifEntity extends EntityBase{
	
	private static final String SEPERATOR = ",";
	public static final String HOST = "";
	/** 触发的关键字 */
	@b_2(a = "match_word")
	private String word;
	/** gif图片名称列表 */
	@b_2(a = "gif_name_list")
	private String gif_name_list;
	/** 频率 */
	@b_2(a = "frequency")
	private int frequency;
	/** 最近一次使用时间 */
	@b_2(a = "lastUseTime")
	private long lastUseTime;
	

	public void setWord(String word) {
		this.word = word;
	}
	
	/**
	 * Returns an empty list when the path is null, the file is missing or the content is empty; a
	 * parse error stops reading but keeps the entities built so far.
	 */
	public static List<GifEntity> loadFromFile(String mPath) {
		List<GifEntity> gifEntitys = new ArrayList<GifEntity>();
		if (mPath == null || !(new File(mPath)).exists()) {
			return gifEntitys;
		}
		String jsonStr = FileUtils.readFile(mPath);
		if (jsonStr == null || jsonStr.length() == 0) {
			return gifEntitys;
		}
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				// The scratch list is reused for each key, which works because setGifNames joins
				// it into a new string straight away.
				list.clear();
				GifEntity entity = new GifEntity();
				String key = (String)keys.next();
				entity.setWord(key);
				JSONArray jav = jsonObject.getJSONArray(key);
				for (int i = 0; i < jav.length(); i++) {
					list.add(jav.optString(i));
				}
				// An empty array leaves gif_name_list null, since setGifNames ignores empty lists.
				entity.setGifNames(list);
				gifEntitys.add(entity);
			}
		} catch (Exception e) {}
		return gifEntitys;
	}
	@SuppressWarnings("unused")
	private static boolean writeToFile(List<GifEntity> gifs) {
		boolean isSuccess = false;
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(StoragePaths.getPublicStoragePath() + "gifwords.txt"));
			for (int i=0; i < gifs.size(); i++) {
				bufferedWriter.write(gifs.get(i).getWord() + " : " + TextUtils.join(",", gifs.get(i).getGifNames()));
				bufferedWriter.newLine();
			}
			bufferedWriter.close();
			isSuccess = true;
		} catch (IOException ioe) {}
		return isSuccess;
	}
	
	public String getWord() {
		return word;
	}
	
	/**
	 * Returns a new list on each call, empty when nothing is stored; e.g. "a.gif,b.gif" gives
	 * [a.gif, b.gif], and split drops trailing empty pieces.
	 */
	public List<String> getGifNames() {
		List<String> nameList = new ArrayList<String>();
		if (gif_name_list != null) {
			String[] names = gif_name_list.split(SEPERATOR);
			for (int i = 0; names!= null && i < names.length; i++) {
				nameList.add(names[i]);
			}
		}
		return nameList;
	}
	public void setGifNames(List<String> nameList) {
		// A null or empty list leaves the stored names unchanged instead of clearing them.
		if (nameList != null && nameList.size() > 0) {
			gif_name_list = TextUtils.join(SEPERATOR, nameList);
		}
	}
	
	public void updateFrequency() {
		frequency ++;
	}
	
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public int getFrequency() {
		return frequency;
	}
	
	public void setTime(long time) {
		this.lastUseTime = time;
	}

	public void updateTime() {
		// Wall-clock time in milliseconds.
		lastUseTime = Calendar.getInstance().getTimeInMillis();
	}
	
	public long getTime() {
		return lastUseTime;
	}
	
	/**
	 * 在列表中查找关键字相同的实体
	 */
	public static GifEntity in(GifEntity ge, List<GifEntity> list) {
		// Matches by word with equals and returns the first hit, or null. Every entity in the list
		// needs a non-null word, or the comparison throws.
		if (ge == null || list == null) {
			return null;
		}
		for (GifEntity entity :list) {
			if (entity.getWord().equals(ge.getWord())) {
				return entity;
			}
		}
		return null;
	}
}
