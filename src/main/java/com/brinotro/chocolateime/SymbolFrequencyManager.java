/*
 * Keeps ranked symbol suggestion lists for a keyboard: a mixed list of recently typed symbols, a
 * Chinese punctuation list, an English punctuation list and an email list. load() fills them from
 * RecentSymbols and from JSON strings in the "symbol_frequency" shared preferences, and seeds the
 * Chinese and English lists from tab-separated string resources when needed. recordSymbol and
 * recordEmailSymbol raise a symbol's count and move it to its ranked place through insertionIndex,
 * which steps over entries whose count is -1. Changes recordSymbol makes to the mixed, Chinese and
 * English lists reach storage only when save() runs with the shared dirty flag set, while the
 * email list is written on every record. A single lazily created instance is reached through
 * getInstance().
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymbolFrequencyManager {

    /**
     * Caps the mixed list: recordSymbol drops the last entry before adding a new one at this size,
     * and the loops that read the mixed list stop after this many entries.
     */
    public static final int MAX_SUGGESTIONS = 30;

    private static final String TAG = SymbolFrequencyManager.class.getSimpleName();
    
    private static SymbolFrequencyManager instance;
    /**
     * Static, so it is shared by every instance; recordSymbol sets it, and save() and reset()
     * clear it.
     */
    private static boolean dirty = false;
    
    /**
     * Symbols listed here get count -1 in resetZhDefaults and bumpZhSymbol leaves them unchanged;
     * the array is empty, so defaultZhCount is 0 and no Chinese entry is pinned.
     */
    private static String[] defaultZhSymbols = {};
    public static final int defaultZhCount = defaultZhSymbols.length;
    
    /**
     * resetEnDefaults stores these with count -1, bumpEnSymbol leaves them unchanged, and
     * insertionIndex steps over them instead of stopping in front of them.
     */
    private static String[] defaultEnSymbols = {".", ",", "?", "!", "@",} ;

    /**
     * recordEmailSymbol refuses these, and getEmailCharSequences filters them out.
     */
    private static String[] excludedEmailSymbols = {",", ";", ":", "-", ".cn", ".com"};
    public static final int excludedEmailCount = excludedEmailSymbols.length;

    private Context context;

    /**
     * Mixed list, kept in descending count order by recordSymbol and mirrored into RecentSymbols
     * under type 0 keys.
     */
    private List<SymbolList.SymbolEntry> allSuggestions;
    private List<SymbolList.SymbolEntry> zhSuggestions;
    private List<SymbolList.SymbolEntry> enSuggestions;
    private List<SymbolList.SymbolEntry> emailSuggestions;

    /**
     * recordEmailSymbol records only symbols found in this set.
     */
    private String[] emailDefaultSymbols;
    
    /**
     * Reads ChocolateIME.appContext directly for resources, so that context must be set before the
     * first getInstance() call. The lists stay empty until load() runs.
     */
    public SymbolFrequencyManager() {
        context = ChocolateIME.appContext;
        allSuggestions = new ArrayList<SymbolList.SymbolEntry>();
        zhSuggestions = new ArrayList<SymbolList.SymbolEntry>();
        enSuggestions = new ArrayList<SymbolList.SymbolEntry>();
        emailSuggestions = new ArrayList<SymbolList.SymbolEntry>();
        emailDefaultSymbols = ChocolateIME.appContext.getResources().getString(R.string.email_default_symbols_suggestions_for_qwerty).split("\\t");
    }
    
    private boolean arrayContains(String string, String[] array) {
        if (string == null || array == null)
            return false;
        for (int i = 0; i < array.length; i++) {
            if (string.equals(array[i]))
                return true;
        }
        return false;
    }
    
    /**
     * Any exception is swallowed, so a failure partway through leaves the lists built up to that
     * point.
     */
    public void load() {
        try {
            if (context == null)
                return;  
            
            // Symbols and counts come back as parallel lists; they are paired by index only when
            // both exist and their sizes agree, otherwise the mixed list stays empty.
            List<String> allSymbols = RecentSymbols.getInstance().getValuesOfType(0);
            List<Integer> allFreq = RecentSymbols.getInstance().getFrequenciesOfType(0);
            
            allSuggestions.clear();
            
            if (allSymbols != null && allFreq != null && allSymbols.size() == allFreq.size()) {
                for (int i = 0; i < allSymbols.size(); i++) {
                    allSuggestions.add(new SymbolList.SymbolEntry(allSymbols.get(i), allFreq.get(i)));
                }
            } 

            SharedPreferences jsonPrefs = context.getSharedPreferences("symbol_frequency", Context.MODE_PRIVATE);

            String zhStr = jsonPrefs.getString("symbol_zh_Frequency", null);
            zhSuggestions.clear();
            // A stored list is kept only if it begins with the pinned defaults in order. With the
            // empty Chinese default array, that check passes for any parsed list, so only a
            // missing key leads to a reseed.
            if (zhStr == null || !startsWithDefaults(fromJson(zhStr), defaultZhSymbols)) {
                resetZhDefaults();
            } else {
                zhSuggestions = fromJson(zhStr);
            }

            String enStr = jsonPrefs.getString("symbol_en_Frequency", null);
            enSuggestions.clear();
            if (enStr == null || startsWithDefaults(enSuggestions, defaultEnSymbols)) {
                resetEnDefaults();
            } else {
                enSuggestions = fromJson(enStr);
            }

            String emailStr = jsonPrefs.getString("symbol_email_Frequency", null);
            emailSuggestions.clear();
            // The email list has no defaults; a missing key or bad JSON gives an empty list rather
            // than null.
            emailSuggestions = fromJson(emailStr);

        } catch (Exception e) {
        }

    }
    
    /**
     * True when the first defaults.length entries match defaults position by position. For
     * example, entries ".", ",", "?", "!", "@", ";" start with the five English defaults, while a
     * list shorter than the defaults fails at once.
     */
    private boolean startsWithDefaults(List<SymbolList.SymbolEntry> toComp, String[] defaults) {
        if (defaults == null || toComp == null || toComp.size() < defaults.length)
            return false;
        for (int i = 0; i < toComp.size() && i < defaults.length; i++) {
            if (!toComp.get(i).getSymbol().equals(defaults[i]))
                return false;
        }
        return true;
    }
    
    /**
     * Entries follow the tab-separated resource in its own order, each with count 1 except those
     * in defaultZhSymbols, which get -1; the result is written to preferences immediately.
     */
    private void resetZhDefaults() {
        zhSuggestions.clear();
        String str = ChocolateIME.appContext.getResources().getString(R.string.default_chinese_suggested_punctuations);
        String[] punctuations = str.split("\\t");
        for (int i = 0; i < punctuations.length; i++) {
            if (arrayContains(punctuations[i], defaultZhSymbols))
                zhSuggestions.add(new SymbolList.SymbolEntry(punctuations[i], -1));
            else
                zhSuggestions.add(new SymbolList.SymbolEntry(punctuations[i]));
        }

        // toJson gives null for an empty list, and putPreference then writes nothing.
        putPreference("symbol_zh_Frequency", toJson(new SymbolList(zhSuggestions)));
        
    }
    
    private boolean containsZh(String symbol) {
        if (symbol == null)
            return false;
        for (SymbolList.SymbolEntry e : zhSuggestions) { 
            if (e.getSymbol().equals(symbol))
                return true;
        }
        return false;
    }
    
    private boolean containsEn(String symbol) {
        if (symbol == null)
            return false;

        for (SymbolList.SymbolEntry e : enSuggestions) { 
            if (e.getSymbol().equals(symbol))
                return true;
        }
        return false;
    }
    
    /**
     * Matches exact strings in the Chinese list, then the English list; neither the mixed list nor
     * the email list is consulted.
     */
    public boolean isKnownSymbol(String symbol) {
        return containsZh(symbol) || containsEn(symbol);
    }
    
    /**
     * Produces {"data":[{"mSymbol":...,"mFrequency":...},...]}, the shape fromJson reads. Returns
     * null for a null or empty list, and on a JSON exception logs and returns null.
     */
    private String toJson(SymbolList sl) {
        if (sl == null || sl.size() == 0) {
            return null;
        }
        String jsonString = null;
        try {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < sl.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mSymbol", ((SymbolList.SymbolEntry)sl.getEntries().get(i)).getSymbol());
                jsonObject.put("mFrequency", ((SymbolList.SymbolEntry)sl.getEntries().get(i)).getFrequency());
                ja.put(jsonObject);
            }
            JSONObject jo = new JSONObject();  
            jo.putOpt("data", ja);
            jsonString = jo.toString(); 
        } catch (Exception e) {
            FileLogger.logVerbose(TAG, "toJsonString Exception: object = " + sl.toString() + ",e = " + e.toString());
        }
        return jsonString;
    }
    
    /**
     * Same seeding as the Chinese list, but from the English resource; the five defaultEnSymbols
     * get count -1 and all other entries get 1.
     */
    private void resetEnDefaults() {
        enSuggestions.clear();
        String str = ChocolateIME.appContext.getResources().getString(R.string.suggested_punctuations_en_new); 
        String[] punctuations = str.split("\\t");
        for (int i = 0; i < punctuations.length; i++) {
            if (arrayContains(punctuations[i], defaultEnSymbols))
                enSuggestions.add(new SymbolList.SymbolEntry(punctuations[i], -1));
            else
                enSuggestions.add(new SymbolList.SymbolEntry(punctuations[i]));
        }

        putPreference("symbol_en_Frequency", toJson(new SymbolList(enSuggestions)));
    }
    
    /**
     * Reseeds and stores the Chinese and English lists and clears RecentSymbols; the email and
     * mixed lists are cleared only in memory here.
     */
    public void reset() {
        resetZhDefaults();
        resetEnDefaults();
        
        emailSuggestions.clear();
        allSuggestions.clear();
        RecentSymbols.getInstance().clear();
        
        dirty = false;
    }
    
    /**
     * Reads "data" as a string and then parses it again as an array. Missing fields fall back to
     * the optString and optInt defaults. On a parse error it logs and returns the entries read
     * before the failure.
     */
    private List<SymbolList.SymbolEntry> fromJson(String json) {
        List<SymbolList.SymbolEntry> newList = new ArrayList<SymbolList.SymbolEntry>();
        if (json == null) {
            return new ArrayList<SymbolList.SymbolEntry>();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            
            String dataStr = jsonObject.optString("data", null);
            if (dataStr == null) {
                return new ArrayList<SymbolList.SymbolEntry>();
            }
            
           JSONArray ja = new JSONArray(dataStr);
           if (ja.length() > MAX_SUGGESTIONS) {
               
           }
           for (int i = 0; i < ja.length(); i++) {
               JSONObject jo = ja.getJSONObject(i);
               String symbol = jo.optString("mSymbol");
               int frequency = jo.optInt("mFrequency");
               SymbolList.SymbolEntry s = new SymbolList.SymbolEntry(symbol, frequency);
               newList.add(s);
           }
           return newList;
        } catch (Exception e) {
            FileLogger.logVerbose(TAG, "parseGson Exception: data = " + json + ",e = " + e.toString());
            return newList;
        } 
    }
    
    /**
     * Writes the mixed, Chinese and English lists only when dirty; the email list is not written
     * here because recordEmailSymbol stores it itself. An empty list makes null JSON and is not
     * written.
     */
    public void save() {
        if (isDirty()) { 
            putPreference("symbol_all_Frequency", toJson(new SymbolList(allSuggestions)));
            putPreference("symbol_zh_Frequency", toJson(new SymbolList(zhSuggestions)));
            putPreference("symbol_en_Frequency", toJson(new SymbolList(enSuggestions)));
            dirty = false;
        }
    }

    /**
     * Null values are skipped, and commit() writes synchronously.
     */
    public void putPreference(String key, String value) {
        if (value != null) {
            SharedPreferences prefs = ChocolateIME.appContext.getSharedPreferences("symbol_frequency", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * Returns null only when the mixed list is null; otherwise the symbols are copied in ranked
     * order.
     */
    public String[] getAllSymbols() {
        String[] s = null;
        if (allSuggestions == null) 
            return s;
        s = new String[allSuggestions.size()];
            
        for (int i = 0; i < allSuggestions.size() && i < MAX_SUGGESTIONS; i++) {
            s[i] = allSuggestions.get(i).getSymbol();
        }
        return s;
    }
    
    /**
     * Appends up to MAX_SUGGESTIONS symbol/count pairs, in ranked order, to the caller's two
     * lists, keeping them index-aligned; both lists must be non-null.
     */
    public void fillAllSymbols(List<String> symbols, List<Integer> freq) {
        if (allSuggestions == null) 
            return;
            
        for (int i = 0; i < allSuggestions.size() && i < MAX_SUGGESTIONS; i++) {
            symbols.add(allSuggestions.get(i).getSymbol());
            freq.add(allSuggestions.get(i).getFrequency());
        }
    }
    
    /**
     * Strings made only of CJK ideographs in U+4E00 to U+9FAF are ignored. Any other symbol is
     * bumped in the Chinese and English lists if it is already there, then updated in the mixed
     * list and in RecentSymbols.
     */
    public void recordSymbol(String symbol) {
        if (symbol == null || symbol.matches("[\\u4e00-\\u9faf]+"))
            return;
        dirty = true;
        
        bumpZhSymbol(symbol);
        
        bumpEnSymbol(symbol);
        
        SymbolList.SymbolEntry newEntry = new SymbolList.SymbolEntry(symbol);
        
        // The first entry starts with count 1.
        if (allSuggestions.size() == 0) {
            allSuggestions.add(newEntry);
            RecentSymbols.getInstance().putWithFrequency(
                    RecentSymbols.getInstance().buildKey(symbol, 0), 
                    newEntry.getFrequency());
            return;
        }

        boolean foundSymbol = false;
        // A found entry is bumped, taken out and put back at insertionIndex. For example, counts
        // [5, 4, 3] where the 3 becomes 4: after removal, [5, 4] gives index 1, so the bumped
        // entry lands ahead of the older 4.
        for (int i = 0; i < allSuggestions.size() && i < MAX_SUGGESTIONS; i++) {
            if (allSuggestions.get(i).getSymbol().equals(symbol)) {
                foundSymbol = true;
                allSuggestions.get(i).increaseFrequency();
                newEntry = allSuggestions.get(i);
                allSuggestions.remove(i);
                allSuggestions.add(insertionIndex(allSuggestions, newEntry.getFrequency()), newEntry);
                break;
            }
        }
        if (!foundSymbol) {
            // When the list is full, the lowest-ranked entry is dropped to make room.
            if (allSuggestions.size() == MAX_SUGGESTIONS)
                allSuggestions.remove(MAX_SUGGESTIONS - 1);
            
            // A new entry with count 1 goes before the first entry whose count is 1 or less,
            // negatives included, so the newest of equal counts leads.
            for (int i = 0; i < allSuggestions.size() && i < MAX_SUGGESTIONS; i++) {
                if (newEntry.getFrequency() >= allSuggestions.get(i).getFrequency()) {
                    allSuggestions.add(i, newEntry);
                    break;
                }
            }
            // SymbolEntry does not override equals, so this checks whether this exact object was
            // inserted, and appends it when no slot was found.
            if (!allSuggestions.contains(newEntry))
                allSuggestions.add(newEntry);
        }
        
        
        // Stores the entry's current count, whether new or bumped.
        RecentSymbols.getInstance().putWithFrequency(
                RecentSymbols.getInstance().buildKey(symbol, 0), 
                newEntry.getFrequency());

    }
    
    /**
     * Only symbols already in the Chinese list move; unknown symbols are not added, and pinned
     * defaults are found but left unchanged.
     */
    private void bumpZhSymbol(String symbol) {
        if (symbol == null)
            return;
        for (int i = 0; i < zhSuggestions.size(); i++) {
            if (zhSuggestions.get(i).getSymbol().equals(symbol)) {
                if (!arrayContains(symbol, defaultZhSymbols)) {
                    zhSuggestions.get(i).increaseFrequency();
                    SymbolList.SymbolEntry se = zhSuggestions.get(i);
                    zhSuggestions.remove(i);
                    zhSuggestions.add(insertionIndex(zhSuggestions, se.getFrequency()), se);
                } 
                break;
            } 
        }
    }

    /**
     * Works the same way on the English list: unknown symbols are not added, and the pinned
     * English defaults are found but left unchanged.
     */
    public void bumpEnSymbol(String symbol) {
        if (symbol == null)
            return;

        for (int i = 0; i < enSuggestions.size(); i++) {
            if (enSuggestions.get(i).getSymbol().equals(symbol)) {
                if (!arrayContains(symbol, defaultEnSymbols)) {
                    enSuggestions.get(i).increaseFrequency();
                    SymbolList.SymbolEntry se = enSuggestions.get(i);
                    enSuggestions.remove(i);
                    enSuggestions.add(insertionIndex(enSuggestions, se.getFrequency()), se);
                } 
                break;
            } 
        }
    }
    
    /**
     * A symbol must be among the email defaults and not excluded. A new symbol starts with count 1
     * and is ranked through insertionIndex, and the whole list is written immediately.
     */
    public void recordEmailSymbol(String symbol) {
        if (symbol == null || arrayContains(symbol, excludedEmailSymbols)
                || !containsString(symbol, emailDefaultSymbols)) {
            return; 
        }

        boolean exists = false;
        int index = -1;
        for (int i = 0; i < emailSuggestions.size(); i++) {
            if (emailSuggestions.get(i).getSymbol().equals(symbol)) {
                index = i;
                exists = true;
                break;
            } 
        }

        if (exists) {
            emailSuggestions.get(index).increaseFrequency();
            SymbolList.SymbolEntry se = emailSuggestions.get(index);
            emailSuggestions.remove(index);
            emailSuggestions.add(insertionIndex(emailSuggestions, se.getFrequency()), se);
        } else {
            SymbolList.SymbolEntry newEntry = new SymbolList.SymbolEntry(symbol);
            emailSuggestions.add(insertionIndex(emailSuggestions, newEntry.getFrequency()), newEntry);
        }

        putPreference("symbol_email_Frequency", toJson(new SymbolList(emailSuggestions)));
    }

    private boolean containsString(String string, String[] array) {
        if (string == null || array == null)
            return false;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(string))
                return true;
        }
        return false;
    }

    // Entries with a negative frequency are pinned ahead of the insertion point
    private int insertionIndex(final List<SymbolList.SymbolEntry> list, final int frequency) {
        // Returns the first index whose entry has a non-negative count not above frequency. For
        // example, counts [-1, 5, 3, 3] with frequency 3 step past -1 and 5 and stop at 2, so the
        // new entry goes ahead of equal counts. A null list gives -1.
        if (list == null)
            return -1;
        int i = 0;

        while (i < list.size()
                && (frequency < list.get(i).getFrequency() || list.get(i).getFrequency() < 0)) {
            i++;
        }

        return i;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Ranked copy of the Chinese symbols, pinned entries included.
     */
    public String[] getZhSymbols() {
        String[] s = new String[zhSuggestions.size()];
        for (int i = 0; i < zhSuggestions.size(); i++) {
            s[i] = zhSuggestions.get(i).getSymbol();
        }
        return s;
    }

    /**
     * Builds a new list on each call, so callers can change it without affecting the stored order.
     */
    public List<CharSequence> getZhCharSequences() {
        List<CharSequence> charSequences = new ArrayList<CharSequence>();
        charSequences.clear();
        if (zhSuggestions != null) {
            for (int i = 0; i < zhSuggestions.size(); i++) {
                charSequences.add(zhSuggestions.get(i).getSymbol());
            }
        }
        return charSequences;
    }
    
    public List<CharSequence> getEnCharSequences() {
        List<CharSequence> charSequences = new ArrayList<CharSequence>();
        charSequences.clear();
        if (enSuggestions != null) {
            for (int i = 0; i < enSuggestions.size(); i++) {
                charSequences.add(enSuggestions.get(i).getSymbol());
            }
        }
        return charSequences;
    }
    
    /**
     * Excluded symbols are filtered at read time as well, which also covers entries loaded from
     * preferences.
     */
    public List<CharSequence> getEmailCharSequences() {
        List<CharSequence> charSequences = new ArrayList<CharSequence>();
        charSequences.clear();
        if (emailSuggestions != null) {
            for (int i = 0; i < emailSuggestions.size(); i++) {
                boolean excluded = false;
                for (int j = 0; j < excludedEmailSymbols.length; j++) {
                    if (emailSuggestions.get(i).getSymbol().equals(excludedEmailSymbols[j])) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded)
                    charSequences.add(emailSuggestions.get(i).getSymbol());
            }
        }
        return charSequences;
    }
    
    /**
     * True when the mixed list has at least one entry.
     */
    public boolean hasSymbols() {
        String[] symbols = getAllSymbols();
        return symbols != null && symbols.length != 0;
    }
    
    /**
     * Created on the first call, and later calls return the same object; its lists stay empty
     * until load() runs.
     */
    public static SymbolFrequencyManager getInstance() {
        if (instance == null) {
            instance = new SymbolFrequencyManager();
        }
        return instance;
    }
    
    public boolean isDefaultZhSymbol(String symbol) {
        if (symbol == null)
            return false;
        for (int i = 0; i < defaultZhSymbols.length; i++) {
            if (defaultZhSymbols[i].equals(symbol))
                return true;
        }
        return false;
    }
    
    /**
     * Wraps the given list without copying it, and is used to pass lists to toJson.
     */
    public static class SymbolList { 

        private List<SymbolEntry> entries = new ArrayList<SymbolEntry>();
        
        public SymbolList(List<SymbolList.SymbolEntry> list) {
            entries = list;
        }
        
        /**
         * @return the entries
         */
        public List<SymbolEntry> getEntries() {
            return entries;
        }


        /**
         * @param entries the entries to set
         */
        public void setEntries(List<SymbolEntry> entries) {
            this.entries = entries;
        }


        public int size() {
            return entries.size();    
        }
        
        /**
         * The one-argument constructor starts the count at 1, while -1 marks pinned defaults.
         */
        public static class SymbolEntry {
            private String symbol;

            private int frequency;
            
            public SymbolEntry(String symbol) {
                this.symbol = symbol;
                this.frequency = 1;
            }
            
            public SymbolEntry(String symbol, int frequency) {
                this.symbol = symbol;
                this.frequency = frequency;
            }
            
            /**
             * Returns the count after the increase.
             */
            public int increaseFrequency() {
                return ++this.frequency;
            }

            public String getSymbol() {
                return symbol;
            }

            public int getFrequency() {
                return frequency;
            }
        }
    }

}
