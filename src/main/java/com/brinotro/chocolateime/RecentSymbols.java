/*
 * Keeps a list of recently used symbols, emojis and other items, each with a use count, and
 * persists it to a text file in the app's files directory. Each entry is a key of a type tag ("S",
 * "E", "EM" or "GIF"), SEPARATOR and the value. items gives the display order, and frequencies
 * maps each key to its count. initialize reads the file, or on first run seeds the list from two
 * SharedPreferences JSON stores and a default symbol string, then writes the file. recordUsage and
 * putWithFrequency insert by descending count, cap each type at MAX_FREQUENT, save, and notify
 * EmojiManager or SymbolFrequencyManager. The getters filter by type and skip emojis that
 * EmojiManager reports as unavailable.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinotro.octopusime.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentSymbols {
	public static final int DEFAULT_CAPACITY = 60;
	/**
	 * TYPE_MIXED and TYPE_NONE have no tag of their own; typeFromName maps unknown tags to
	 * TYPE_NONE, which isValidType rejects.
	 */
	public static final int TYPE_SYMBOL = 0;
	public static final int TYPE_EMOJI = 1;
	public static final int TYPE_EMOJI_MULTI = 2;
	public static final int TYPE_MIXED = 3;
	public static final int TYPE_GIF = 4;
	public static final int TYPE_NONE = 5;
	public static final String FILE_NAME = "lately_used_symbol.dat";
	/**
	 * Used with String.split, which takes a regex, but these three characters contain no
	 * metacharacters and so match literally.
	 */
	public static final String SEPARATOR = "%27";

	public static RecentSymbols instance = null;
	private static String[] EXCLUDED = new String[] {  };
	/**
	 * Per-type limit on stored entries, enforced by removeOldestOfType before each insert.
	 */
	private static final int MAX_FREQUENT = 30;

	private int capacity;
	private List<String> items;
	private Map<String, Integer> frequencies;

	/**
	 * A two-part key is reduced to its value before comparing, so "E%27x" and "x" are checked the
	 * same way.
	 */
	public boolean isExcluded(String item) {
		if (item == null)
			return false;
		String[] parts = item.split(SEPARATOR);
		if (parts != null && parts.length == 2) {
			item = parts[1];
		}
		for (int i = 0; i < EXCLUDED.length; i++)
			if (EXCLUDED[i].equals(item))
				return true;
		return false;
	}

	public String[] getExcluded() {
		return EXCLUDED;
	}

	public RecentSymbols() {
		capacity = DEFAULT_CAPACITY;
		items = new ArrayList<String>();
		frequencies = new HashMap<String, Integer>();
	}

	/**
	 * Replaces the in-memory list with the file's lines in order. A line is used only if it splits
	 * into exactly three parts: tag, value and count. A count that fails Integer.valueOf skips
	 * just that line. A repeated key keeps its first occurrence. Emoji values are normalized first
	 * and dropped if unsupported. Returns false when there is no files directory or reading fails.
	 */
	private boolean loadFromFile() {
		try {
			if (getFilePath() != null) {
				BufferedReader reader = new BufferedReader(new FileReader(getFilePath()));
				items.clear();
				frequencies.clear();
				String line;
				while ((line = reader.readLine()) != null) {
					if (line != null) {
						String[] parts = line.split(SEPARATOR);
						if (parts != null && parts.length == 3) {
							try {
								if (parts[0].equals(typeName(TYPE_EMOJI))) {
									String unicode = EmojiManager.getInstance().normalizeEmoji(parts[1]);
									if (unicode != null)
										parts[1] = unicode;
									if (EmojiManager.getInstance().isSupported(parts[1])
											&& !items.contains(parts[0] + SEPARATOR + parts[1])) {
										items.add(parts[0] + SEPARATOR + parts[1]);
										frequencies.put(parts[0] + SEPARATOR + parts[1], Integer.valueOf(parts[2]));
									}
								} else {
									if (!items.contains(parts[0] + SEPARATOR + parts[1])) {
										items.add(parts[0] + SEPARATOR + parts[1]);
										frequencies.put(parts[0] + SEPARATOR + parts[1], Integer.valueOf(parts[2]));
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				reader.close();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Reads a JSON object whose "data" field is an array string of {"unicode", "rate"} objects.
	 * Entries are appended in array order, without sorting or the per-type cap, and nothing is
	 * saved here.
	 */
	private void loadEmojiPrefs() {
		String prefString = null;
		SharedPreferences recentEmotion = ChocolateIME.appContext.getSharedPreferences("emoji", Context.MODE_PRIVATE);
		String appName = "data";
		prefString = recentEmotion.getString(appName, null);
		String emotionName = null;
		String emotionStr = null;
		if (prefString != null) {
			try {
				JSONObject recentEmotionObj = new JSONObject(prefString);
				emotionStr = recentEmotionObj.optString("data", null);
				if (emotionStr != null) {
					JSONArray jsonArray = new JSONArray(emotionStr);
					int mMaxCount = jsonArray.length() > 30 ? MAX_FREQUENT : jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject emot_items = jsonArray.getJSONObject(i);
						emotionName = emot_items.optString("unicode");

						String unicode = EmojiManager.getInstance().normalizeEmoji(emotionName);
						if (unicode != null)
							emotionName = unicode;
						int item_index = emot_items.optInt("rate");
						if (emotionName != null && emotionName.length() > 0 && EmojiManager.getInstance().isSupported(emotionName)
								&& !items.contains(buildKey(emotionName, TYPE_EMOJI))) {
							items.add(buildKey(emotionName, TYPE_EMOJI));
							frequencies.put(buildKey(emotionName, TYPE_EMOJI), item_index);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads an array of {"mSymbol", "mFrequency"} objects and inserts each through
	 * putWithFrequency, so entries are sorted and capped, and each insert also saves.
	 */
	private void loadSymbolPrefs() {
		String prefString = null;
		SharedPreferences recentEmotion = ChocolateIME.appContext.getSharedPreferences("symbol_frequency", Context.MODE_PRIVATE);
		String appName = "symbol_all_Frequency";
		prefString = recentEmotion.getString(appName, null);
		String emotionName = null;
		String emotionStr = null;
		if (prefString != null) {
			try {
				JSONObject recentEmotionObj = new JSONObject(prefString);
				emotionStr = recentEmotionObj.optString("data", null);
				if (emotionStr != null) {
					JSONArray jsonArray = new JSONArray(emotionStr);
					int mMaxCount = jsonArray.length() > 30 ? MAX_FREQUENT : jsonArray.length();

					if (mMaxCount > 0) {
						// Walking backwards keeps array order among equal counts, because an
						// insert lands ahead of existing equal counts: [a(5), b(5)] inserts b,
						// then a before it, giving [a, b].
						for (int i = jsonArray.length() - 1; i >= 0; i--) {
							JSONObject emot_items = jsonArray.getJSONObject(i);
							emotionName = emot_items.optString("mSymbol");
							int item_index = emot_items.optInt("mFrequency");
							if (emotionName != null && emotionName.length() > 0) {
								putWithFrequency(buildKey(emotionName, TYPE_SYMBOL), item_index);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The new count is the stored count plus one, or 1 for a new key, since a missing count throws
	 * and leaves 0.
	 */
	public void recordUsage(String item) {
		if (item == null)
			return;
		String[] parts = item.split(SEPARATOR);
		int frequency = 0;
		try {
			frequency = frequencies.get(item).intValue();
		} catch (Exception e) {
		}
		frequency++;
		// Invalid keys are rejected only after the count is read; they change nothing and are not
		// saved.
		if (parts == null || parts.length != 2 || !isValidType(typeFromName(parts[0])))
			return;
		if (items.contains(item)) {
			items.remove(item);
			frequencies.remove(item);
		}
		if (items.size() == 0) {
			items.add(item);
			frequencies.put(item, frequency);
		} else {
			// A type already at MAX_FREQUENT entries loses its entry nearest the end of the list.
			if (countOfType(typeFromName(parts[0])) >= MAX_FREQUENT) {
				removeOldestOfType(typeFromName(parts[0]));
			}
			// Finds the first entry whose count is at most the new count; entries without a count
			// are passed over. With counts [7, 4, 4, 1], a new 4 goes to index 1.
			int i = 0;
			while (i < items.size()) {
				try {
					if (frequency < frequencies.get(items.get(i)).intValue())
						i++;
					else
						break;
				} catch (Exception re) {
					i++;
				}
			}
			if (i < items.size()) {
				items.add(i, item);
				frequencies.put(item, frequency);
			} else {
				items.add(item);
				frequencies.put(item, frequency);
			}
		}
		// Each change rewrites the whole file, then reloads whichever manager owns the changed
		// type.
		save();
		if (parts[0].equals(typeName(TYPE_EMOJI))) {
			EmojiManager.getInstance().onRecentChanged();
		} else if (parts[0].equals(typeName(TYPE_SYMBOL))) {
			SymbolFrequencyManager.getInstance().load();
		}
	}

	/**
	 * Same insertion as recordUsage, but stores the given count instead of incrementing.
	 */
	public void putWithFrequency(String item, int frequency) {
		if (item == null)
			return;
		String[] parts = item.split(SEPARATOR);

		if (parts == null || parts.length != 2 || !isValidType(typeFromName(parts[0])))
			return;
		if (items.contains(item)) {
			items.remove(item);
			frequencies.remove(item);
		}
		if (items.size() == 0) {
			items.add(item);
			frequencies.put(item, frequency);
		} else {
			if (countOfType(typeFromName(parts[0])) >= MAX_FREQUENT) {
				removeOldestOfType(typeFromName(parts[0]));
			}
			int i = 0;
			while (i < items.size()) {
				try {
					if (frequency < frequencies.get(items.get(i)).intValue())
						i++;
					else
						break;
				} catch (Exception re) {
					i++;
				}
			}
			if (i < items.size()) {
				items.add(i, item);
				frequencies.put(item, frequency);
			} else {
				items.add(item);
				frequencies.put(item, frequency);
			}
		}
		save();
		if (parts[0].equals(typeName(TYPE_EMOJI))) {
			EmojiManager.getInstance().onRecentChanged();
		} else if (parts[0].equals(typeName(TYPE_SYMBOL))) {
			SymbolFrequencyManager.getInstance().load();
		}
	}

	/**
	 * Saves and notifies even when the key was not in the list.
	 */
	public void removeItem(String item) {
		if (item == null)
			return;
		String[] parts = item.split(SEPARATOR);
		if (parts == null || parts.length != 2 || !isValidType(typeFromName(parts[0])))
			return;
		if (items.contains(item)) {
			items.remove(item);
			frequencies.remove(item);
		}
		save();
		if (parts[0].equals(typeName(TYPE_EMOJI))) {
			EmojiManager.getInstance().onRecentChanged();
		} else if (parts[0].equals(typeName(TYPE_SYMBOL))) {
			SymbolFrequencyManager.getInstance().load();
		}
	}

	private int countOfType(int type) {
		int count = 0;
		try {
			for (int i = 0; i < items.size(); i++) {
				if (typeFromName(items.get(i).split(SEPARATOR)[0]) == type)
					count++;
			}
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * Removes only one entry, the last one in list order with a matching tag.
	 */
	private void removeOldestOfType(int type) {
		try {
			for (int i = items.size() - 1; i >= 0; i--) {
				if (typeFromName(items.get(i).split(SEPARATOR)[0]) == type) {
					frequencies.remove(items.get(i));
					items.remove(i);
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Overwrites the file with one line per entry, key + SEPARATOR + count, matching the
	 * three-part format loadFromFile parses. A missing count is written as 0.
	 */
	public boolean save() {
		try {
			if (getFilePath() == null)
				return false;
			BufferedWriter writer = new BufferedWriter(new FileWriter(getFilePath()));
			for (int i = 0; i < items.size(); i++) {
				String item = items.get(i);

				int frequencie = 0;
				try {
					frequencie = frequencies.get(item).intValue();
				} catch (Exception e) {
				}

				writer.write(item + SEPARATOR + frequencie);
				writer.newLine();
			}
			writer.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private String getFilePath() {
		File f = ChocolateIME.appContext.getFilesDir();
		return (f == null) ? null : f.toString() + File.separator + FILE_NAME;
	}

	/**
	 * Splits the string resource on tabs and appends each symbol with count 1 after existing
	 * entries, skipping ones already present; it does not save.
	 */
	public void addDefaultSymbols() {
		String items = ChocolateIME.appContext.getString(R.string.symbols_page_common);
		String[] seg = items.split("\\t");
		if (seg != null) {
			for (String symbol : seg) {
				if (!this.items.contains(buildKey(symbol, 0))) {
					this.items.add(buildKey(symbol, TYPE_SYMBOL)); // 默认为入符号
					frequencies.put(buildKey(symbol, TYPE_SYMBOL), 1);
				}
			}
		}
	}

	/**
	 * On first run an empty file is created, then emoji prefs, symbol prefs and defaults are
	 * merged and the full list is saved. Later runs only read the file. Both managers are reloaded
	 * either way, and any exception is swallowed.
	 */
	public void initialize() {
		try {
			File file = new File(getFilePath());
			if (!file.exists()) {
				file.createNewFile();
				loadEmojiPrefs();
				loadSymbolPrefs();
				addDefaultSymbols();
				save();
			} else {
				loadFromFile();
			}
			SymbolFrequencyManager.getInstance().load();
			EmojiManager.getInstance().init();

		} catch (Exception e) {
		}
	}

	/**
	 * Unlisted codes, including TYPE_MIXED and TYPE_NONE, map to "S".
	 */
	public String typeName(int type) {
		String typeName = "S";
		switch (type) {
		case TYPE_SYMBOL:
			typeName = "S";
			break;
		case TYPE_EMOJI:
			typeName = "E";
			break;
		case TYPE_EMOJI_MULTI:
			typeName = "EM";
			break;
		case TYPE_GIF:
			typeName = "GIF";
			break;
		default:
			typeName = "S";
			break;
		}
		return typeName;
	}

	private boolean isValidType(int type) {
		return type >= 0 && type < 5;
	}

	/**
	 * name must be non-null; any tag other than the four known ones gives TYPE_NONE.
	 */
	private int typeFromName(String name) {
		int type = TYPE_SYMBOL;
		if (name.equals("E"))
			type = TYPE_EMOJI;
		else if (name.equals("S"))
			type = TYPE_SYMBOL;
		else if (name.equals("EM"))
			type = TYPE_EMOJI_MULTI;
		else if (name.equals("GIF"))
			type = TYPE_GIF;
		else
			type = TYPE_NONE;

		return type;
	}

	public boolean isRecent(String item) {
		if (item == null)
			return false;
		String[] parts = item.split(SEPARATOR);
		if (parts == null || parts.length != 2)
			return false;
		return items.contains(item);
	}

	/**
	 * For example, buildKey("x", TYPE_EMOJI) gives "E%27x".
	 */
	public String buildKey(String item, int type) {
		return typeName(type) + SEPARATOR + item;
	}

	private String[] splitKey(String item) {
		if (item == null)
			return null;
		return item.split(SEPARATOR);
	}

	/**
	 * Returns the input unchanged when it is not exactly a tag and a value.
	 */
	public String extractValue(String item) {
		if (item == null)
			return null;
		String[] parts = item.split(SEPARATOR);
		if (parts != null && parts.length == 2)
			return parts[1];
		else
			return item;
	}

	/**
	 * Returns a new list in stored order. TYPE_MIXED keeps codes 0 to 2 (S, E, EM, but not GIF),
	 * and any other unlisted type keeps every key.
	 */
	public synchronized List<String> getKeysOfType(int type) {
		List<String> newKeys = new LinkedList<String>();
		String[] parts = null;
		for (String key : items) {
			parts = splitKey(key);
			if (parts == null || parts.length != 2)
				continue;
			if (parts[0].equals(typeName(TYPE_EMOJI)) && !EmojiManager.getInstance().isAvailable(parts[1]))
				continue;
			switch (type) {
			case TYPE_SYMBOL:
			case TYPE_EMOJI:
			case TYPE_EMOJI_MULTI:
			case TYPE_GIF:
				if (parts[0].equals(typeName(type)))
					newKeys.add(buildKey(parts[1], type));
				break;
			case TYPE_MIXED:
				for (int j = 0; j < 3; j++) {
					if (parts[0].equals(typeName(j))) {
						newKeys.add(buildKey(parts[1], j));
						break;
					}
				}
				break;
			default:
				newKeys.add(key);
				break;
			}
		}
		return newKeys;
	}

	/**
	 * Applies the same filter as getKeysOfType but returns only the values.
	 */
	public synchronized List<String> getValuesOfType(int type) {
		List<String> values = new LinkedList<String>();
		try {
			String[] parts = null;
			for (String key : items) {
				parts = splitKey(key);
				if (parts == null || parts.length != 2)
					continue;
				if (parts[0].equals(typeName(TYPE_EMOJI)) && !EmojiManager.getInstance().isAvailable(parts[1]))
					continue;
				switch (type) {
				case TYPE_SYMBOL:
				case TYPE_EMOJI:
				case TYPE_EMOJI_MULTI:
				case TYPE_GIF:
					if (parts[0].equals(typeName(type)))
						values.add(parts[1]);
					break;
				case TYPE_MIXED:
					for (int j = 0; j < 3; j++) {
						if (parts[0].equals(typeName(j))) {
							values.add(parts[1]);
							break;
						}
					}
					break;
				default:
					values.add(parts[1]);
					break;
				}
			}
		} catch (Exception e) {
		}
		return values;
	}

	/**
	 * Uses the same filter and order as getValuesOfType, so index i of both lists describes the
	 * same entry. An element is null when a key has no stored count.
	 */
	public synchronized List<Integer> getFrequenciesOfType(int type) {
		List<Integer> frequencis = new LinkedList<Integer>();
		try {
			String[] parts = null;
			for (String key : items) {
				parts = splitKey(key);
				if (parts == null || parts.length != 2)
					continue;
				if (parts[0].equals(typeName(TYPE_EMOJI)) && !EmojiManager.getInstance().isAvailable(parts[1]))
					continue;
				switch (type) {
				case TYPE_SYMBOL:
				case TYPE_EMOJI:
				case TYPE_EMOJI_MULTI:
				case TYPE_GIF:
					if (parts[0].equals(typeName(type)))
						frequencis.add(frequencies.get(key));
					break;
				case TYPE_MIXED:
					for (int j = 0; j < 3; j++) {
						if (parts[0].equals(typeName(j))) {
							frequencis.add(frequencies.get(key));
							break;
						}
					}
					break;
				default:
					frequencis.add(frequencies.get(key));
					break;
				}
			}
		} catch (Exception e) {
		}
		return frequencis;
	}

	/**
	 * Created lazily on first call; initialize must still be called to load data.
	 */
	public static RecentSymbols getInstance() {
		if (instance == null)
			instance = new RecentSymbols();
		return instance;
	}

	/**
	 * Writes an empty file but notifies neither manager.
	 */
	public void clear() {
		items.clear();
		frequencies.clear();
		save();
	}

	/**
	 * Changes are applied only if the filtered list and map end up the same size. A stored key
	 * that does not split into two parts is dropped from the list but kept in the map, which
	 * leaves both unchanged and unsaved.
	 */
	public void removeAllOfType(int type) {
		List<String> newList = new ArrayList<String>();
		Map<String, Integer> newMap = new HashMap<String, Integer>();
		newMap.putAll(frequencies);
		String[] parts;
		for (int i = 0; i < items.size(); i++) {
			parts = splitKey(items.get(i));
			if (parts == null || parts.length != 2)
				continue;
			if (parts[0].equals(typeName(type))) {
				newMap.remove(items.get(i));
			} else {
				newList.add(items.get(i));
			}
		}
		if (newList.size() == newMap.size()) {
			items = newList;
			frequencies = newMap;
			save();
		}
	}
}
