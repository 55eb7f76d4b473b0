/*
 * Stores the user's order and on/off state of the candidate-bar tools as a JSON array in the app's
 * files directory, one object per position holding the tool type, item index and add status. A
 * single lazily created instance serves every caller. loadToolList reads the file and pads short
 * arrays up to the full tool count; it falls back to a built-in default list when the file is
 * absent, unreadable, malformed or too long. saveToolList writes a list back in position order,
 * and moveTool reorders a list in memory. normalizeToolList either deletes a file that still
 * matches the default layout or enables item index 6 and rewrites the file.
 */
package com.brinotro.chocolateime.account;

import android.util.SparseArray;

import com.brinotro.chocolateime.CandidateViewTopContainer;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolListSortStore{
	private static ToolListSortStore instance = null;
	public static ToolListSortStore getInstance() {
		if( instance == null )
			instance = new ToolListSortStore();
		return instance;
	}
	public static final String SORT_FILE_NAME = "tool_list_sort.json";
	public static final String KEYBOARD_TYPE_KEY = "keyboardType";
	public static final String EMOJI_KEY = "emoji";
	private String TOOL_TYPE_KEY = "tooltype";
	private String ITEM_INDEX_KEY = "itemindex";
	private String ITEM_ADD_STATUS_KEY = "itemaddstatus";
	private String filePath;
	/**
	 * Number of positions in a complete list; loadToolList returns a parsed list only when it
	 * holds exactly this many entries.
	 */
	private static final int TOOL_COUNT = BaseItem.DEFAULT_TOOL_ORDER.length;
	private static final int DEFAULT_ENABLED_COUNT = BaseItem.DEFAULT_ENABLED_TOOLS.length;
	/**
	 * One position's entry. A fresh item has item index 0 and is enabled until a setter changes
	 * it.
	 */
	public class ToolListItem{
		private String toolType; 
		private int itemIndex = 0; 
		private boolean addStatus = true;
		public void setToolType(String type){
			toolType = type;
		}
		public String getToolType(){
			return toolType;
		}
		public void setItemIndex(int index){
			itemIndex = index;
		}
		public int getItemIndex(){
			return itemIndex;
		}
		public void setAddStatus(boolean addstatus){
			addStatus = addstatus;
		}
		public boolean getAddStatus(){
			return addStatus;
		}
	}

	private ToolListSortStore() {
		// The file name is appended directly, with no separator added here.
		filePath = StoragePaths.getFilesPath() + SORT_FILE_NAME;
	}

	/**
	 * Linear scan that returns true when index appears in BaseItem.DEFAULT_ENABLED_TOOLS.
	 */
	private boolean isDefaultEnabled(int index){
		boolean enable =false;
		for(int item : BaseItem.DEFAULT_ENABLED_TOOLS){
			if(item==index){
				enable=true;
				break;
			}
		}
		return enable;
	}

	public SparseArray<ToolListItem> loadToolList(){
		SparseArray<ToolListItem> defaultList = null;
		File old = new File(filePath);
		if (old.exists() && old.canRead()) {
			defaultList = new SparseArray<ToolListItem>(TOOL_COUNT);
			FileInputStream jsonStream = null;
			try {
				jsonStream = new FileInputStream(old);
				// Reads the whole file with a single read call into a buffer sized from the file
				// length.
				int size = (int)old.length();
				byte[] buffer = new byte[size];
				jsonStream.read(buffer, 0, size);
				String json = new String(buffer, "UTF-8");
				JSONArray jsonArray = new JSONArray(json);
				final int LENGTH = jsonArray.length();
				ToolListItem item;
				for (int i = 0; i < LENGTH; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					item = new ToolListItem();
					item.setToolType(jsonObject.optString(TOOL_TYPE_KEY));
					// A missing index reads as 0, and a missing add status reads as enabled.
					item.setItemIndex(jsonObject.optInt(ITEM_INDEX_KEY));
					item.setAddStatus(jsonObject.optBoolean(ITEM_ADD_STATUS_KEY,true));
					// Keys are the positions 0 to LENGTH-1, so each key equals its storage index;
					// moveTool and writeToolList mix get(i) with setValueAt(i) and depend on this.
					defaultList.put(i,item);
				}

				// Padding uses the position itself as the item index. For example, 10 saved
				// entries with a TOOL_COUNT of 12 gain item indexes 10 and 11, each enabled only
				// if it is in DEFAULT_ENABLED_TOOLS.
				if(LENGTH < TOOL_COUNT){
					for (int i = LENGTH; i < TOOL_COUNT; i++) {
						item = new ToolListItem();
						item.setItemIndex(i);
						item.setAddStatus(isDefaultEnabled(item.getItemIndex()));
						item.setToolType(BaseItem.TOOL_TYPES[item.getItemIndex()]);
						defaultList.put(i,item);
					}
				}

				// A file with more than TOOL_COUNT entries fails this check and falls through to
				// the default list.
				if (defaultList.size() == TOOL_COUNT) {
					return defaultList;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(jsonStream);
			}
		}
		// Reached when the file is missing or unreadable, when parsing throws, or when the size
		// check above fails.
		defaultList = createDefaultToolList();
		return defaultList;
	}

	public void saveToolList(SparseArray<ToolListItem> toolList) {
		writeToolList(filePath, toolList);
	}

	public void deleteToolListFile(){
		FileUtils.deleteFile(filePath);
	}

	/**
	 * Expects keys 0 to size-1, because entries are fetched with get(i). The whole file is
	 * overwritten with the new array.
	 */
	public void writeToolList(String filePath, SparseArray<ToolListItem> toolList) {
		JSONArray jsonArray = new JSONArray();
		FileOutputStream fos = null;
		try {
			for (int i = 0; i < toolList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				ToolListItem item = toolList.get(i);
				jsonObject.put(ITEM_INDEX_KEY, item.getItemIndex());
				jsonObject.put(ITEM_ADD_STATUS_KEY, item.getAddStatus());
				jsonObject.put(TOOL_TYPE_KEY, item.getToolType());
				jsonArray.put(jsonObject);
			}
			String json = jsonArray.toString();
			File file = new File(filePath);
			fos = new FileOutputStream(file);
			fos.write(json.getBytes("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	/**
	 * Mutates the given array and returns it. Example: source 1 and destination 3 on [A,B,C,D]
	 * saves B, shifts C and D down to positions 1 and 2, then puts B at 3, giving [A,C,D,B].
	 */
	public SparseArray<ToolListItem> moveTool(int sourcePosition, int destinationPosition,
											  SparseArray<ToolListItem> toolListMap) {
		if (sourcePosition == destinationPosition) {
			return toolListMap;
		}
		ToolListItem itemSrc = toolListMap.get(sourcePosition);
		if (sourcePosition < destinationPosition) { 
			for (int i = sourcePosition; i < destinationPosition; i++) {
				toolListMap.setValueAt(i, toolListMap.get(i + 1));
			}
		} else { 
			for (int i = sourcePosition; i > destinationPosition; i--) {
				toolListMap.setValueAt(i, toolListMap.get(i - 1));
			}
		}
		toolListMap.setValueAt(destinationPosition, itemSrc);
		return toolListMap;
	}

	/**
	 * Position i takes toolListTags[i] as its item index, so that sequence needs at least
	 * TOOL_COUNT entries. The first DEFAULT_ENABLED_COUNT positions are enabled and the rest
	 * disabled.
	 */
	private SparseArray<ToolListItem> createDefaultToolList() {
		SparseArray<ToolListItem> defaultToolMap = new SparseArray<ToolListItem>(TOOL_COUNT);
		int[] toolListTags = CandidateViewTopContainer.getToolListSortSeq();
		ToolListItem item;
		for (int i = 0; i < TOOL_COUNT; i++) {
			item = new ToolListItem();
			item.setItemIndex(toolListTags[i]);
			if (i < DEFAULT_ENABLED_COUNT) {
				item.setAddStatus(true);
			}else{
				item.setAddStatus(false);
			}
			item.setToolType(BaseItem.TOOL_TYPES[item.getItemIndex()]);
			defaultToolMap.put(i,item);
		}
		return defaultToolMap;
	}

	public String getFilePath(){
		return filePath;
	}

	/**
	 * Reloads the file on every call. It returns the position of the first entry whose type
	 * matches and that is enabled, or -1 if there is none.
	 */
	public int findToolIndex(String toolType){
		int index = -1;
		SparseArray<ToolListItem> defaultList = loadToolList();
		ToolListItem item;
		for(int i = 0; i < defaultList.size(); i++){
			item = defaultList.get(i);
			if(item.getToolType().equals(toolType) && item.getAddStatus()){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Works only on an existing readable file. If parsing throws, the exception is printed and the
	 * file is left as it was.
	 */
	public void normalizeToolList(){
		File old = new File(filePath);
		if (old.exists() && old.canRead()) {
			SparseArray<ToolListItem> defaultList = new SparseArray<ToolListItem>(TOOL_COUNT);
			FileInputStream jsonStream = null;
			try {
				jsonStream = new FileInputStream(old);
				int size = (int)old.length();
				byte[] buffer = new byte[size];
				jsonStream.read(buffer, 0, size);
				String json = new String(buffer, "UTF-8");
				JSONArray jsonArray = new JSONArray(json);
				final int LENGTH = jsonArray.length();
				ToolListItem item;
				for (int i = 0; i < LENGTH; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					item = new ToolListItem();
					item.setToolType(jsonObject.optString(TOOL_TYPE_KEY));
					item.setItemIndex(jsonObject.optInt(ITEM_INDEX_KEY));
					item.setAddStatus(jsonObject.optBoolean(ITEM_ADD_STATUS_KEY,true));
					defaultList.put(i,item);
				}

				// Padding happens here only when the file holds DEFAULT_ENABLED_COUNT entries or
				// fewer. Unlike loadToolList, padded entries take item indexes from the default
				// sort sequence and are always disabled. Longer lists that are still short of
				// TOOL_COUNT stay short.
				if(LENGTH < DEFAULT_ENABLED_COUNT+1){
					int[] toolListTags = CandidateViewTopContainer.getToolListSortSeq();
					for (int i = LENGTH; i < TOOL_COUNT; i++) {
						item = new ToolListItem();
						item.setItemIndex(toolListTags[i]);
						item.setAddStatus(false);
						item.setToolType(BaseItem.TOOL_TYPES[item.getItemIndex()]);
						defaultList.put(i,item);
					}
				}

				// The saved list is still the default when positions 3 and 6 are swapped
				// relative to the default order and only the first entries are enabled.
				boolean updateStatus = true;
				item = new ToolListItem();
				// Any mismatch at any position clears updateStatus. Each position i is checked
				// against DEFAULT_TOOL_ORDER[i], or against the swapped entry at positions 3 and
				// 6.
				for (int i = 0; i < defaultList.size(); i++) {
					item = defaultList.get(i);
					if(i < DEFAULT_ENABLED_COUNT){
						if(i==3){
							if(!(BaseItem.DEFAULT_TOOL_ORDER[i+3]==item.getItemIndex() && item.getAddStatus())){
								updateStatus = false;
							}
						} else {
							if(!(BaseItem.DEFAULT_TOOL_ORDER[i]==item.getItemIndex() && item.getAddStatus())){
								updateStatus = false;
							}
						}

					}else{
						if(i==6){
							if(!(BaseItem.DEFAULT_TOOL_ORDER[i-3]==item.getItemIndex() && !item.getAddStatus())){
								updateStatus = false;
							}
						} else {
							if(!(BaseItem.DEFAULT_TOOL_ORDER[i]==item.getItemIndex() && !item.getAddStatus())){
								updateStatus = false;
							}
						}
					}
				}

				if(updateStatus){
					// Removing the file makes the next loadToolList call build the list from
					// createDefaultToolList.
					UiUtils.deleteRecursively(old);
				}else{
					// Enable the tool with index 6 and persist the customised list.
					for(int i = 0; i < defaultList.size(); i++){
						// Every entry with item index 6 is enabled. If no entry has that index,
						// the list is saved unchanged.
						if(defaultList.get(i).getItemIndex()==6){
							item = defaultList.get(i);
							item.setAddStatus(true);
							defaultList.put(i,item);
						}
					}
					// The list is written back even when padding changed only its length, so the
					// padded form is what the next load reads.
					saveToolList(defaultList);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(jsonStream);
			}
		}
	}
}
