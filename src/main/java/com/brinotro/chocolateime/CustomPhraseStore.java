/*
 * Manages user-defined phrases stored through CustomWordDao and returns them as ProfileEntry lists
 * or as plain name strings. A lazily created shared instance is kept until release() closes the
 * DAO and clears it. Adds and updates first check whether the name is already stored. Imports read
 * a "type:content" text file from the app's files directory and write its rows straight into the
 * t_custom_word table, turning a type letter into a numeric code.
 */
package com.brinotro.chocolateime;

import android.database.sqlite.SQLiteDatabase;

import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.database.CustomWordDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomPhraseStore {
   public static final String USER_FILE_NAME = "user_custom.dat";
   public static final int TYPE_DELETE = 0;
   public static final int TYPE_EDIT = 1;
   public static final int TYPE_UPDATE = 2;
   public static final int TYPE_RESERVED = 3;
   /**
    * TYPE_ALL has the same value, 0, as TYPE_DELETE; getAllWords and getCount pass a literal 0 to
    * the DAO.
    */
   public static final int TYPE_ALL = 0;
   public static final int TYPE_OTHER = 4;
   private static final String LOG_TAG = "PhraseStore";
   public static final int MAX_ENTRIES = 200;
   public static CustomPhraseStore instance = null;
   private static boolean initialized = false;
   /**
    * Set once by the constructor and only read back by getMaxEntries.
    */
   private int maxEntryCount;
   public CustomWordDao phraseDb;

   /**
    * Rejects zero or negative limits before opening the DAO on ChocolateIME.appContext; the public
    * constructor passes MAX_ENTRIES, 200.
    */
   private CustomPhraseStore(int max) {
      if(max <= 0) {
         throw new IllegalArgumentException("maxNumEntry must be positive number, not " + max);
      } else {
         this.maxEntryCount = max;
         this.phraseDb = new CustomWordDao(ChocolateIME.appContext);
      }
   }

   public CustomPhraseStore() {
      this(MAX_ENTRIES);
   }

   public List<ProfileEntry> getPhrases(int type) {
      return this.phraseDb.getCustomWords(type);
   }

   public List<String> getAllWords() {
      ArrayList<String> result = new ArrayList<>();
      Iterator<ProfileEntry> iterator = this.phraseDb.getCustomWords(0).iterator();

      while(iterator.hasNext()) {
         ProfileEntry word = iterator.next();
         result.add(word.getName());
      }

      return result;
   }

   public List<String> getWords(int type) {
      ArrayList<String> result = new ArrayList<>();
      Iterator<ProfileEntry> iterator = this.phraseDb.getCustomWords(type).iterator();

      while(iterator.hasNext()) {
         ProfileEntry word = iterator.next();
         result.add(word.getName());
      }

      return result;
   }

   public int getCount() {
      return this.phraseDb.countCustomWordsByType(0);
   }

   public int getMaxEntries() {
      return this.maxEntryCount;
   }

   public boolean addPhrase(ProfileEntry entry) {
      // Returns false without writing when an entry with the same name exists; otherwise true
      // unless the DAO insert returns -1.
      return this.containsWord(entry.getName())?false:this.phraseDb.insertCustomWord(entry) != -1L;
   }

   /**
    * Also clears the shared instance, so the next getInstance call builds a new store instead of
    * returning this closed one.
    */
   public void release() {
      this.phraseDb.close();
      instance = null;
   }

   public static CustomPhraseStore getInstance() {
      if(instance == null) {
         instance = new CustomPhraseStore();
      }

      return instance;
   }

   public void removeWord(String word) {
      this.phraseDb.deleteCustomWordByContent(word);
   }

   public void removeByType(int type) {
      this.phraseDb.deleteCustomWordById(type);
   }

   public boolean updatePhrase(ProfileEntry entry) {
      // Returns false without updating whenever the entry's name is already stored; otherwise true
      // when the DAO reports a nonzero count.
      return this.containsWord(entry.getName())?false:this.phraseDb.updateCustomWord(entry) != 0;
   }

   private boolean containsWord(String word) {
      return this.phraseDb.existsCustomWord(word);
   }

   public void clearAll() {
      this.phraseDb.clearCustomWords();
   }

   /**
    * Inserts each valid "type:content" line of the user file as a t_custom_word row through the
    * given helper and database; returns false after logging when the file is missing or a read
    * fails.
    */
   public synchronized boolean importUserWords(ChocolateDatabaseHelper db, SQLiteDatabase sqDb) {
      boolean success = true;

      try {
         BufferedReader reader = new BufferedReader(new FileReader(getUserFilePath()));

         try {
            String line;
            while((line = reader.readLine()) != null) {
               // Empty lines are skipped here; lines with no ':' or nothing after it are skipped
               // when splitLine returns null.
               if(line != null && line.length() > 0) {
                  String[] fields = this.splitLine(line);
                  if(fields == null) {
                     continue;
                  }
                  // Example: "E:hello" inserts content "hello" with type "1"; "U:a:b" stores
                  // "a:b", since only the first ':' splits.
                  db.insertRowInDatabase(sqDb, "t_custom_word", new String[]{"f_content", "f_custom_word_type"}, new String[]{fields[1], String.valueOf(this.typeCode(fields[0]))});
               }
            }
         } finally {
            // Closed in finally, so the file is released even when a read or insert throws.
            reader.close();
         }
      } catch (FileNotFoundException e) {
         Logger.error("PhraseStore", "File not found :" + getUserFilePath());
         success = false;
      } catch (IOException e) {
         Logger.error("PhraseStore", "IO Exception Occur ", e);
         success = false;
      }

      return success;
   }

   public static String getUserFilePath() {
      // Same name as USER_FILE_NAME, placed under the app's private files directory.
      return ChocolateIME.appContext.getFilesDir().toString() + File.separator + "user_custom.dat";
   }

   // Splits "type:content" at the first ':'; null when there is no content after it.
   private String[] splitLine(String line) {
      String[] res = null;
      int index = line.indexOf(58);
      // For "E:" the colon is the last character, so index equals length - 1 and null is returned;
      // ":x" gives an empty type, which typeCode maps to 4.
      if(index >= 0 && index < line.length() - 1) {
         res = new String[]{line.substring(0, index), line.substring(index + 1)};
      }

      return res;
   }

   public boolean isValidType(int type) {
      // Accepts only 0 to 2 (TYPE_DELETE, TYPE_EDIT, TYPE_UPDATE); TYPE_RESERVED 3 and TYPE_OTHER
      // 4 fail.
      return type >= 0 && type < 3;
   }

   private int typeCode(String code) {
      // Case-sensitive: "E" gives TYPE_EDIT 1, "U" TYPE_UPDATE 2, "D" TYPE_DELETE 0, and anything
      // else, "e" included, gives TYPE_OTHER 4.
      return code.equals("E")?1:(code.equals("U")?2:(code.equals("D")?0:4));
   }
}
