/*
 * Static tables and helpers that turn keypad and keyboard key codes into label strings, symbols,
 * punctuation, accented variants and layout resources for an input method, and that classify the
 * active language. Most language-dependent helpers convert LocaleInfo's language id with
 * CsLangMapper.fromLanguageId and switch on the resulting CsLang, while a few fix the language to
 * CS_LANG_CHS instead. Digit-key lookups share one index scheme: the digit value plus
 * getUpperCaseOffset() for upper case, into 20-entry resource-id tables read through
 * Resources.getString. Engine supplies native multitap results for complex scripts and the current
 * LDB id. The only shared mutable state is pairCache, which getPairedSymbols clears and refills on
 * every call.
 */
package com.brinotro.chocolateime;

import android.content.res.Resources;

import com.brinotro.octopusime.R;

import java.util.ArrayList;

/**
 * Keyboard character tables and per-language keyboard helpers.
 */

public class KeyboardCharTables {

  /**
   * Offset of the upper case entries in the key string tables.
   */
  private static final int GROUP_SIZE = 10;

  /** Whether char pairing is turned on */
  private static final boolean PAIRING_ENABLED = true;

  /** String pairs */
  private static ArrayList<CharSequence> pairCache;

  /**
   * Upper-case entries start right after the ten lower-case ones, so the offset equals the number
   * of digit keys; numberKeyStrings, allFirstCaseKeyStrings and multitapDisplayStrings all rely on
   * this 10 plus 10 layout.
   */
  public static int getUpperCaseOffset() {
    return GROUP_SIZE;
  }

  public static String getMultitapDisplayString(LocaleInfo locale, Resources resources, int keycode, boolean isUpperCase) {
    String result = null;

    // locale must be non-null here, since getLanguageId is called on it without a check.
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    // Only English produces a string; every other language falls to the empty default and the
    // method returns null.
    switch (csLang) {
      case CS_LANG_ENGLISH:
        // Non-digit key codes leave result null. For keycode '3' with isUpperCase true the index
        // is 10 + 3 = 13, which selects en_key3_multitap_display_upper_string.
        if (keycode >= '0' && keycode <= '9') {
          int offset = isUpperCase? getUpperCaseOffset() : 0;
          result = resources.getString(multitapDisplayStrings[offset + keycode - '0']);
        }
        break;
      default:
    }

    return result;
  }

  public static String queryMultitapLabel(LocaleInfo locale, Resources resources, int keycode, int prevCode, boolean isUpperCase, boolean isAllFirstCase) {
    String result = null;

    // A null locale is treated as English, unlike most helpers in this class, which call
    // locale.getLanguageId directly.
    final CsLang csLang = locale == null ? CsLang.CS_LANG_ENGLISH : CsLangMapper.fromLanguageId(locale.getLanguageId());

    // Complex-script languages ask the native engine first, passing the language's enum ordinal
    // and the previous and current key codes narrowed to char; a non-null answer is returned at
    // once and skips the resource lookup.
    if (Engine.isComplexScriptLanguage(csLang)) {
      result =  Engine.indicQueryMultitapNative(csLang.ordinal(), (char)prevCode, (char)keycode);
      if (result != null) {
        return result;
      }
    }

    // resolveStringResId returns 0 for anything other than '0' to '9', so such keys, or a null
    // resources, leave the result null.
    int resId = resolveStringResId(csLang, keycode, isUpperCase, isAllFirstCase);
    if (resId > 0 && resources != null) {
      result = resources.getString(resId);
    }
    return result;
  }

  /**
   * Same lookup with isAllFirstCase forced to false, so the label comes from the native engine or
   * from numberKeyStrings.
   */
  public static String queryMultitapLabelDefault(LocaleInfo locale, Resources resources, int keycode, int prevCode, boolean isUpperCase) {
    return queryMultitapLabel(locale, resources, keycode, prevCode, isUpperCase, false);
  }

  /**
   * Maps a digit key to a string resource id, or 0 for any other key code. The index is the digit
   * value, plus 10 for upper case. Simplified Chinese and English choose allFirstCaseKeyStrings
   * when isAllFirstCase is set and numberKeyStrings otherwise; every other language always uses
   * numberKeyStrings. Example: English, keycode '5', upper case, all-first-case gives index 15,
   * which is en_key5_all_first_upper_string.
   */
  private static int resolveStringResId(CsLang csLang,int keycode, boolean isUpperCase, boolean isAllFirstCase) {
    int resId = 0;
    if (keycode >= '0' && keycode <= '9') {
      int offset = keycode - '0';
      if (isUpperCase) {
        offset += getUpperCaseOffset();
      }

      Engine.getCurrentLDBIdNative();
      switch (csLang) {
      case CS_LANG_CHS:
        if (isAllFirstCase) {
          resId = allFirstCaseKeyStrings[offset];
        } else {
          resId = numberKeyStrings[offset];
        }
        break;
      case CS_LANG_ENGLISH:
        if (isAllFirstCase) {
          resId = allFirstCaseKeyStrings[offset];
        } else {
          resId = numberKeyStrings[offset];
        }
        break;

      default:
        resId = numberKeyStrings[offset];

        break;
      }
    }
    return resId;
  }

  /**
   * Keyboard layout resource for the given language.
   */
  public static int getKeyboardLayoutResId(CsLang csLang, boolean unusedFlag) {
    // Only simplified Chinese gets the nine-key Chinese layout; every other CsLang, traditional
    // Chinese included, gets kbd_9keys_qwerty_en_fill.
    Engine.getCurrentLDBIdNative();
    int resId;
    switch (csLang) {
      case CS_LANG_CHS:
        resId = R.xml.kbd_9keys_chs;
        break;
      default:
        resId = R.xml.kbd_9keys_qwerty_en_fill;
        break;
    }
    return resId;
  }

  /**
   * String resources for the number keys, lower case first, then upper case.
   */
  public static final int numberKeyStrings[] = new int[] {
    R.string.en_key0_string,
    R.string.en_key1_string,
    R.string.en_key2_string,
    R.string.en_key3_string,
    R.string.en_key4_string,
    R.string.en_key5_string,
    R.string.en_key6_string,
    R.string.en_key7_string,
    R.string.en_key8_string,
    R.string.en_key9_string,

    R.string.en_key0_upper_string,
    R.string.en_key1_upper_string,
    R.string.en_key2_upper_string,
    R.string.en_key3_upper_string,
    R.string.en_key4_upper_string,
    R.string.en_key5_upper_string,
    R.string.en_key6_upper_string,
    R.string.en_key7_upper_string,
    R.string.en_key8_upper_string,
    R.string.en_key9_upper_string,
  };

  /**
   * Parallel to numberKeyStrings: ten lower-case entries, then ten upper-case ones, indexed the
   * same way by resolveStringResId when isAllFirstCase is set.
   */
  public static final int allFirstCaseKeyStrings[] = new int[] {
    R.string.en_key0_all_first_lower_string,
    R.string.en_key1_all_first_lower_string,
    R.string.en_key2_all_first_lower_string,
    R.string.en_key3_all_first_lower_string,
    R.string.en_key4_all_first_lower_string,
    R.string.en_key5_all_first_lower_string,
    R.string.en_key6_all_first_lower_string,
    R.string.en_key7_all_first_lower_string,
    R.string.en_key8_all_first_lower_string,
    R.string.en_key9_all_first_lower_string,

    R.string.en_key0_all_first_upper_string,
    R.string.en_key1_all_first_upper_string,
    R.string.en_key2_all_first_upper_string,
    R.string.en_key3_all_first_upper_string,
    R.string.en_key4_all_first_upper_string,
    R.string.en_key5_all_first_upper_string,
    R.string.en_key6_all_first_upper_string,
    R.string.en_key7_all_first_upper_string,
    R.string.en_key8_all_first_upper_string,
    R.string.en_key9_all_first_upper_string,
  };

  /**
   * Same 20-entry layout. getMultitapDisplayString indexes this table by digit plus the upper case
   * offset.
   */
  public static final int multitapDisplayStrings[] = new int[] {
    R.string.en_key0_multitap_display_string,
    R.string.en_key1_multitap_display_string,
    R.string.en_key2_multitap_display_string,
    R.string.en_key3_multitap_display_string,
    R.string.en_key4_multitap_display_string,
    R.string.en_key5_multitap_display_string,
    R.string.en_key6_multitap_display_string,
    R.string.en_key7_multitap_display_string,
    R.string.en_key8_multitap_display_string,
    R.string.en_key9_multitap_display_string,

    R.string.en_key0_multitap_display_upper_string,
    R.string.en_key1_multitap_display_upper_string,
    R.string.en_key2_multitap_display_upper_string,
    R.string.en_key3_multitap_display_upper_string,
    R.string.en_key4_multitap_display_upper_string,
    R.string.en_key5_multitap_display_upper_string,
    R.string.en_key6_multitap_display_upper_string,
    R.string.en_key7_multitap_display_upper_string,
    R.string.en_key8_multitap_display_upper_string,
    R.string.en_key9_multitap_display_upper_string,
  };

  /**
   * Mapping between keycode and symbols on keyboard keys.
   */
  public static final String keySymbols[][] = new String[][] {
    {"0", " ",   " "},  // 0 0x0030
    {"1", "=",   "\ue00f"},  // 1 0x0031
    {"2", "_",   "\ue010"},  // 2 0x0032
    {"3", "-",   "\ue005"}, // 3 0x0033
    {"4", "/",   "\ue007"}, // 4 0x0034
    {"5", ":",   "\ue008"},  // 5 0x0035
    {"6", "@",   "\ue009"}, // 6 0x0036
    {"7", "*",   "\ue002"}, // 7 0x0037
    {"8", "+",   "\ue003"}, // 8 0x0038
    {"9", "#",   "\ue001"},  // 9 0x0039
    {"*", "*",   "\ue002"},  // '*' 0x002A
    {"#", "#",   "\ue001"},// '#' 0x0023
  };

  /*
   * Symbols used when alt is held.
   */
  public static final String keySymbolsAlt[][] = new String[][] {
    {"0", "\\",  "\\"},  // 0 0x0030
    {"1", ",", ","},  // 1 0x0031
    {"2", ".", "."},  // 2 0x0032
    {"3", "-",  "-"}, // 3 0x0033
    {"4", "/", "/"}, // 4 0x0034
    {"5", ":", ":"},  // 5 0x0035
    {"6", ";", ";"}, // 6 0x0036
    {"7", "*",  "*"}, // 7 0x0037
    {"8", "+",  "+"}, // 8 0x0038
    {"9", "#", "#"},  // 9 0x0039
    {"*", "*", "*"},  // '*' 0x002A
    {"#", "#", "#"},// '#' 0x0023
  };

  /**
   * Returns a String representation of a input single key
   *
   * @param code Code to check
   * @param checkShift Return the key's own character instead of its symbol
   * @return the symbol, or an empty string for other keys
   */
  public static String getSymbolForKey(int code, boolean checkShift, boolean altHeld) {

    // Rows 0 to 9 of keySymbols and keySymbolsAlt are the digits, row 10 is '*' and row 11 is '#';
    // any other code leaves index at -1 and the method returns the empty string.
    int index = -1;
    if (code == '*') {
      index = 10;
    } else if (code == '#') {
      index = 11;
    } else if (code >= '0' && code <= '9') {
      index = code - '0';
    }

    if (index < 0 || index > 12) {
      return "";
    }

    String sym = "";
    // Without alt, checkShift picks column 0, the key's own character, and otherwise column 1, its
    // symbol; with alt held, column 1 of keySymbolsAlt is used and checkShift is ignored. Example:
    // '6' gives "@" normally, "6" with checkShift, and ";" with alt held.
    if (!altHeld) {
      sym = keySymbols[index][checkShift? 0:1];
    } else {
      sym = keySymbolsAlt[index][1];
    }
    return sym;
  }

  public static String getAltSymbolForKey(int code, boolean checkShift, boolean altHeld) {

    // Same row mapping as getSymbolForKey, but the non-shift and alt cases read column 2 of each
    // table instead of column 1.
    int index = -1;
    if (code == '*') {
      index = 10;
    } else if (code == '#') {
      index = 11;
    } else if (code >= '0' && code <= '9') {
      index = code - '0';
    }

    if (index < 0 || index > 12) {
      return "";
    }

    String sym = "";
    // Example: '1' with alt held gives ",", with checkShift and no alt it gives "1", and with
    // neither it gives column 2 of the first keySymbols row.
    if (!altHeld) {
      sym = keySymbols[index][checkShift? 0:2];
    } else {
      sym = keySymbolsAlt[index][2];
    }
    return sym;
  }


  /**
   *
   * @param code The code of the key that was pressed
   * @param preferCaps Use the full-width punctuation
   * @return Punctuation string for code
   */
  public static String getPunctuationForKey(int code, boolean preferCaps, boolean isChinese, boolean isEmail) {
    // Every lowercase letter has a case; any other code, upper-case letters included, returns the
    // empty string. The top-row letters q to p map to the digits 1 to 0 in keyboard order, so 'q'
    // gives "1" and 'p' gives "0". Most other letters give an ASCII symbol, or with preferCaps a
    // full-width or CJK form.
    String punc = "";
    switch (code) {
    case 'w':
      punc = "2";
      break;
    case 't':
      punc = "5";
      break;
    case 'r':
      punc = "4";
      break;
    case 'u':
      punc = "7";
      break;
    case 'i':
      punc = "8";
      break;
    case 'o':
      punc = "9";
      break;
    case 'y':
      punc = "6";
      break;
    case 'v':
      punc = preferCaps ? "\uFF1B" : ";"; // full-width ';'
      break;
    case 'h':
      punc = preferCaps ? "\u300A" : "*"; // left double angle bracket
      break;
    case 'x':
      punc = preferCaps ? "\uFF01" : "!"; // full-width '!'
      break;
    case 'z':
      punc = preferCaps ? "\uFF1F" : "?"; // full-width '?'
      break;
    case 'e':
      punc = "3";
      break;
    case 'a':
      // 'a' ignores preferCaps and depends only on isChinese.
      punc = isChinese ? "," : "@";
      break;
    case 'j':
      punc = preferCaps ? "\u300B": "#"; // right double angle bracket
      break;
    case 'k':
      // With preferCaps the full-width form wins; otherwise isEmail chooses between "," and "/".
      punc = preferCaps ? "\uFFE5" : (isEmail ? "," : "/"); // full-width 'Yuan' sign
      break;
    case 'c':
      punc = preferCaps ? "\uFF1A" : ":"; // full-width ':'
      break;
    case 'n':
      punc = preferCaps ? "\u2026\u2026" : "-"; // double horizontal ellipsis
      break;
    case 'p':
      punc = "0";
      break;
    case 'q':
      punc = "1";
      break;
    case 's':
      punc = preferCaps ? "\uFF08" : "(";
      break;
    case 'd':
      punc = preferCaps ? "\uFF09" : ")";
      break;
    case 'f':
      punc = preferCaps ? "\u201C" : "%"; // left double quotation mark
      break;
    case 'g':
      punc = preferCaps ? "\u201D" : "&";
      break;
    case 'b':
      punc = preferCaps ? "\u3001" : "'";
      break;
    case 'l':
      punc = preferCaps ? "\uFF5E" : "~"; // full-width '~'
      break;
    case 'm':
      punc = preferCaps ? "\u2014\u2014" : "_"; // double em dash
      break;
    default:
      break;
    }
    return punc;
  }


  /**
   * Get the possible accented alphabet variants for the given alphabet. return
   * null if no variant.
   *
   * @param prevCode
   *            ascii letter code
   * @return array of accented letters
   */
  public static String[] getAccentedVariants(int prevCode) {
    // Each call builds a new array, so callers may change it freely. Letters with no case, such as
    // 'B' or 'q', fall through the switch and leave null. Upper- and lower-case letters have
    // separate lists.
    String[] vars = null;
      switch(prevCode) {
      case 'A':
        vars = new String[] {
    "\u00C0", "\u00C1","\u00C2","\u00C3","\u00C4","\u00C5","\u00C6","\u0100","\u0102","\u0104",
        };
        break;

      case 'C':
        vars = new String[] {
    "\u00C7","\u0106","\u0108","\u010A","\u010C",
        };
        break;

      case 'D':
        vars = new String[] {
    "\u010E","\u0110",
        };
        break;

      case 'E':
        vars = new String[] {
    "\u00C8","\u00C9","\u00CA","\u00CB","\u0112","\u0114","\u0116","\u0118","\u011A",
        };
        break;

      case 'G':
        vars = new String[] {
    "\u011C","\u011E","\u0120","\u0122",
        };
        break;

      case 'H':
        vars = new String[] {
    "\u0124","\u0126",
        };
        break;

      case 'I':
        vars = new String[] {
    "\u00CC","\u00CD","\u00CE","\u00CF","\u0128","\u012A","\u012C","\u012E","\u0130",
        };
        break;

      case 'J':
        vars = new String[] {
    "\u0132","\u0134",
        };
        break;

      case 'K':
        vars = new String[] {
    "\u0136",
        };
        break;

      case 'L':
        vars = new String[] {
    "\u0139","\u013B","\u013D","\u013F","\u0141",
        };
        break;

      case 'N':
        vars = new String[] {
    "\u00D1","\u0143","\u0145","\u0147","\u014A",
        };
        break;

      case 'O':
        vars = new String[] {
    "\u00D2","\u00D3","\u00D4","\u00D5","\u00D6","\u014C","\u014E","\u0150","\u00D8","\u0152",
        };
        break;

      case 'P':
        vars = new String[] {
    "\u00DE",
        };
        break;

      case 'R':
        vars = new String[] {
    "\u0154","\u0156","\u0158",
        };
        break;

      case 'S':
        vars = new String[] {
          "\u015A","\u015C","\u015E","\u0160", "SS",
        };
        break;

      case 'T':
        vars = new String[] {
    "\u0162","\u0164","\u0166",
        };
        break;

      case 'U':
        vars = new String[] {
    "\u00D9","\u00DA","\u00DB","\u00DC","\u0168","\u016A","\u016C","\u016E","\u0170","\u0172","\u01D3",
        };
        break;

      case 'V':
        vars = new String[] {
    "\u00DC","\u01D5","\u01D7","\u01D9","\u01DB",
        };
        break;

      case 'W':
        vars = new String[] {
    "\u0174",
        };
        break;

      case 'Y':
        vars = new String[] {
    "\u0176","\u0178",
        };
        break;

      case 'Z':
        vars = new String[] {
    "\u0179","\u017B","\u017D","\u00BF",
        };
        break;

      case 'X':
        vars = new String[] {
    "\u00A1",
        };
        break;

          // small case
      case 'a':
        vars = new String[] {
    "\u00E0","\u00E1","\u00E2","\u00E3","\u00E4","\u00E5","\u00E6","\u0101","\u0103","\u0105",
        };
        break;

      case 'c':
        vars = new String[] {
    "\u00E7","\u0107","\u0109","\u010B","\u010D",
        };
        break;

      case 'd':
        vars = new String[] {
    "\u010F","\u0111",
        };
        break;

      case 'e':
        vars = new String[] {
    "\u00E8","\u00E9","\u00EA","\u00EB","\u0113","\u0115","\u0117","\u0119","\u011B",
        };
        break;

      case 'f':
        vars = new String[] {
    "\u017F",
        };
        break;

      case 'g':
        vars = new String[] {
    "\u011D","\u011F","\u0121","\u0123",
        };
        break;

      case 'h':
        vars = new String[] {
    "\u0125","\u0127",
        };
        break;

      case 'i':
        vars = new String[] {
    "\u00EC","\u00ED","\u00EE","\u00EF","\u0129","\u012B","\u012D","\u012F","\u0131",
        };
        break;

      case 'j':
        vars = new String[] {
    "\u0133","\u0135",
        };
        break;

      case 'k':
        vars = new String[] {
    "\u0137","\u0138",
        };
        break;

      case 'l':
        vars = new String[] {
    "\u013A","\u013C","\u013E","\u0140","\u0142",
        };
        break;

      case 'n':
        vars = new String[] {
    "\u00F1","\u0144","\u0146","\u0148","\u0149","\u014B",
        };
        break;

      case 'o':
        vars = new String[] {
    "\u00F2","\u00F3","\u00F4","\u00F5","\u00F6","\u014D","\u014F","\u0151","\u00F8","\u0153",
        };
        break;

      case 'p':
        vars = new String[] {
    "\u00FE",
        };
        break;

      case 'r':
        vars = new String[] {
    "\u0155","\u0157","\u0159",
        };
        break;

      case 's':
        vars = new String[] {
    "\u015B","\u015D","\u015F","\u0161","\u00DF",
        };
        break;

      case 't':
        vars = new String[] {
    "\u0163","\u0165","\u0167",
        };
        break;

      case 'u':
        vars = new String[] {
    "\u00F9","\u00FA","\u00FB","\u00FC","\u0169","\u016B","\u016D","\u016F","\u0171","\u0173","\u01D4",
        };
        break;

      case 'v':
        vars = new String[] {
    "\u00FC", "\u01D6","\u01D8","\u01DA","\u01DC",
        };
        break;

      case 'w':
        vars = new String[] {
    "\u0175",
        };
        break;

      case 'y':
        vars = new String[] {
    "\u0177",
        };
        break;

      case 'z':
        vars = new String[] {
    "\u017A","\u017C","\u017E","\u00BF",
        };
        break;

      case 'x':
        vars = new String[] {
    "\u00A1",
        };
        break;
      }

      return vars;
  }

  /**
   * Each of these list getters builds a new array per call, so a caller may modify the result
   * without affecting later calls.
   */
  public static String[] getUrlPrefixes() {
    return new String[] {
      "http://","www.",
    };
  }

  /** Common Domain Endings */
  public static String[] getDomainSuffixes() {
    return new String[] {
      ".org",".cn",".com", ".net", ".gov",".edu",".tw",".hk",".us",
    };
  }

  public static String[] getEmailSuffixes() {
    return new String[] {
      "@163.com","@126.com","@qq.com","@sina.com","@sohu.com",
    };
  }

  public static String[] getPunctuationSymbols() {
    return new String[] {
        ";", ":", "@", "!", "?",
    };
  }

  /**
   * Extends the five entries of getPunctuationSymbols, in the same order, with five ASCII
   * emoticons.
   */
  public static String[] getPunctuationAndEmoticons() {
    return new String[] {
        ";", ":", "@", "!", "?",
        ":)", ":(", ":D", ":P", "^_^",
    };
  }

  public static String[] getSymbolsAndEmoticons() {
    return new String[] {
      "@", "_", ".", "-", "%",
      "\uFF1B", "\uFF1A", "\uFF1F", "\uFF01",
      "\u2026", ":)", ":(", ":D", ":P", "^_^",
    };
  }

  /**
   * A one-element array holding only the comma.
   */
  public static String[] getDelimiterSymbols() {
    return new String[] {
        ",",
    };
  }

  /**
   * @return true if not Thai, false if it is Thai
   */
  public static boolean isNotThai(LocaleInfo locale) {
    // Every language other than CS_LANG_THAI yields true.
    boolean notThai = true;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    switch (csLang) {
      case CS_LANG_THAI:
        notThai = false;
        break;

      default:
        break;
    }

    return notThai;
  }

  /**
   * Check if this should be Chinese input.
   *
   * @param locale
   * @param isEmail traditional Chinese is not used for Chinese input when set
   * @return true for simplified Chinese, and for traditional Chinese unless isEmail
   */
  public static boolean isChineseInput(LocaleInfo locale, boolean isEmail) {
    // Starts true, so simplified Chinese keeps it through its empty case; traditional Chinese
    // keeps it unless isEmail is set; all other languages set it false.
    boolean isChineseInput = true;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    // Non-chinese stuff
    switch (csLang) {
      case CS_LANG_CHS:
        break;
      case CS_LANG_CHT:
        if (isEmail) {
          isChineseInput = false;
        }
        break;
      default:
        isChineseInput = false;
        break;
    }
    return isChineseInput;
  }

  public static boolean isAmharic(LocaleInfo locale) {
    // True only for CS_LANG_AMHARIC.
    boolean isAmharic = false;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    switch (csLang) {
      case CS_LANG_AMHARIC:
        isAmharic = true;
        break;
      default:
    }
    return isAmharic;
  }

  public static String getAmharicPunctuation(LocaleInfo locale, int code) {
    String sym = null;
    // Any other language, and any code without a case, returns null. For every case except '1',
    // the returned string begins with the very character whose code was passed, followed by
    // further characters.
    if (CsLangMapper.fromLanguageId(locale.getLanguageId()) == CsLang.CS_LANG_AMHARIC) {


      switch (code) {
        // The digit key '1' maps to a twenty-character string rather than to a group keyed by its
        // own character.
        case '1':
          sym = "\u1369\u136A\u136B\u136C\u136D\u136E\u136F\u1370\u1371"
              + "\u1372\u1373\u1374\u1375\u1376\u1377\u1378\u1379\u137A\u137B\u137C";
          break;
        case 0x1200:
          sym = "\u1200\u1201\u1202\u1203\u1204\u1205\u1206";
          break;

        case 0x1208:
          sym = "\u1208\u1209\u120A\u120B\u120C\u120D\u120E\u120F";
          break;

        case 0x1218:
          sym = "\u1218\u1219\u121A\u121B\u121C\u121D\u121E\u121F";
          break;

        case 0x1228:
          sym = "\u1228\u1229\u122A\u122B\u122C\u122D\u122E\u122F";
          break;

        case 0x1230:
          sym = "\u1230\u1231\u1232\u1233\u1234\u1235\u1236\u1237";
          break;

        case 0x1238:
          sym = "\u1238\u1239\u123A\u123B\u123C\u123D\u123E\u123F";
          break;

        case 0x1240:
          sym = "\u1240\u1241\u1242\u1243\u1244\u1245\u1246\u124B";
          break;

        case 0x1260:
          sym = "\u1260\u1261\u1262\u1263\u1264\u1265\u1266\u1267";
          break;

        case 0x1268:
          sym = "\u1268\u1269\u126A\u126B\u126C\u126D\u126E";
          break;

        case 0x1270:
          sym = "\u1270\u1271\u1272\u1273\u1274\u1275\u1276\u1277";
          break;

        case 0x1278:
          sym = "\u1278\u1279\u127A\u127B\u127C\u127D\u127E\u127F";
          break;

        case 0x1290:
          sym = "\u1290\u1291\u1292\u1293\u1294\u1295\u1296\u1297";
          break;

        case 0x1298:
          sym = "\u1298\u1299\u129A\u129B\u129C\u129D\u129E\u129F";
          break;

        case 0x12A0:
          sym = "\u12A0\u12A1\u12A2\u12A3\u12A4\u12A5\u12A6";
          break;

        case 0x12A8:
          sym = "\u12A8\u12A9\u12AA\u12AB\u12AC\u12AD\u12AE";
          break;

        case 0x12C8:
          sym = "\u12C8\u12C9\u12CA\u12CB\u12CC\u12CD\u12CE";
          break;

        case 0x12D8:
          sym = "\u12D8\u12D9\u12DA\u12DB\u12DC\u12DD\u12DE\u12DF";
          break;

        case 0x12E0:
          sym = "\u12E0\u12E1\u12E2\u12E3\u12E4\u12E5\u12E6\u12E7";
          break;

        case 0x12E8:
          sym = "\u12E8\u12E9\u12EA\u12EB\u12EC\u12ED\u12EE";
          break;

        case 0x12F0:
          sym = "\u12F0\u12F1\u12F2\u12F3\u12F4\u12F5\u12F6\u12F7";
          break;

        case 0x1300:
          sym = "\u1300\u1301\u1302\u1303\u1304\u1305\u1306\u1307";
          break;

        case 0x1308:
          sym = "\u1308\u1309\u130A\u130B\u130C\u130D\u130E";
          break;

        case 0x1320:
          sym = "\u1320\u1321\u1322\u1323\u1324\u1325\u1326\u1327";
          break;

        case 0x1328:
          sym = "\u1328\u1329\u132A\u132B\u132C\u132D\u132E\u132F";
          break;

        case 0x1330:
          sym = "\u1330\u1331\u1332\u1333\u1334\u1335\u1336";
          break;

        case 0x1340:
          sym = "\u1340\u1341\u1342\u1343\u1344\u1345\u1346\u133F";
          break;

        case 0x1348:
          sym = "\u1348\u1349\u134A\u134B\u134C\u134D\u134E\u134F";
          break;

        case 0x1350:
          sym = "\u1350\u1351\u1352\u1353\u1354\u1355\u1356";
          break;

        // From 0x135F through 0x1368 each case returns the same ten characters, reordered so the
        // pressed one comes first; the rest keep ascending order, with 0x135F moved to the end
        // except in its own case.
        case 0x135F:
          sym =  "\u135f\u1360\u1361\u1362\u1363\u1364\u1365\u1366\u1367\u1368";
          break;

        case 0x1360:
          sym =  "\u1360\u1361\u1362\u1363\u1364\u1365\u1366\u1367\u1368\u135f";
          break;

        case 0x1361:
          sym =  "\u1361\u1360\u1362\u1363\u1364\u1365\u1366\u1367\u1368\u135f";
          break;

        case 0x1362:
          sym =  "\u1362\u1360\u1361\u1363\u1364\u1365\u1366\u1367\u1368\u135f";
          break;

        case 0x1363:
          sym =  "\u1363\u1360\u1361\u1362\u1364\u1365\u1366\u1367\u1368\u135f";
          break;

        case 0x1364:
          sym =  "\u1364\u1360\u1361\u1362\u1363\u1365\u1366\u1367\u1368\u135f";
          break;

        case 0x1365:
          sym =  "\u1365\u1360\u1361\u1362\u1363\u1364\u1366\u1367\u1368\u135f";
          break;

        case 0x1366:
          sym =  "\u1366\u1360\u1361\u1362\u1363\u1364\u1365\u1367\u1368\u135f";
          break;

        case 0x1367:
          sym =  "\u1367\u1360\u1361\u1362\u1363\u1364\u1365\u1366\u1368\u135f";
          break;

        case 0x1368:
          sym =  "\u1368\u1360\u1361\u1362\u1363\u1364\u1365\u1366\u1367\u135f";
          break;
      }
    }
    return sym;
  }

  public static boolean isRtlLanguage(LocaleInfo locale) {
    // True only for the five listed CsLang values; all others fall to the empty default.
    boolean isInputRightToLeft = false;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    switch (csLang) {
      case CS_LANG_HEBREW:
      case CS_LANG_ARABIC:
      case CS_LANG_PERSIAN:
      case CS_LANG_UYGHUR:
      case CS_LANG_URDU:
        isInputRightToLeft = true;
        break;
      default:
    }

    return isInputRightToLeft;
  }


  /**
   * Is this a separator character?
   *
   * @param locale
   * @param code
   * @return true for digit keys and the Thai '*' key
   */
  public static boolean isSeparatorChar(LocaleInfo locale, int code) {
    boolean isSepChar;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    // Every language, English or not, takes this single branch: digits '0' to '9' always count as
    // separators, and '*' counts only when isThaiStarKey sees a Thai locale.
    switch (csLang) {
      case CS_LANG_ENGLISH:
      default:
        if ((code >= '0' && code <= '9')
            || isThaiStarKey(locale, code)) {
          isSepChar = true;
        } else {
          isSepChar = false;
        }
        break;
    }
    return isSepChar;
  }

  /**
   * Whether the language is space-delimited.
   *
   * @param locale
   * @return false for the listed languages, true otherwise
   */
  public static boolean isSpaceDelimited(LocaleInfo locale) {
    // Starts true, and only the languages listed below switch it to false, so any language not
    // listed, English included, is treated as space-delimited.
    boolean spaceDelimited = true;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    switch (csLang) {
      case CS_LANG_CHS:
      case CS_LANG_THAI:
      case CS_LANG_CHT:
      case CS_LANG_AMHARIC:
      case CS_LANG_HEBREW:
      case CS_LANG_ARABIC:
      case CS_LANG_PERSIAN:
      case CS_LANG_UYGHUR:
      case CS_LANG_URDU:
      case CS_LANG_BENGALI:
      case CS_LANG_GEORGIAN:
      case CS_LANG_GUJARATI:
      case CS_LANG_HANGUL:
      case CS_LANG_HINDI:
      case CS_LANG_KANNADA:
      case CS_LANG_KHMER:
      case CS_LANG_LAO:
      case CS_LANG_MALAYALAM:
      case CS_LANG_MARATHI:
      case CS_LANG_MYANMAR:
      case CS_LANG_ORIYA:
      case CS_LANG_PUNJABI:
      case CS_LANG_TAMIL:
      case CS_LANG_TELUGU:
      case CS_LANG_TIBETAN:
        spaceDelimited = false;
        break;

      default:
        break;
    }
    return spaceDelimited;
  }

  public static boolean isTibetan(LocaleInfo locale) {
    boolean isTibetan = false;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());

    // The CS_LANG_TIBETAN case falls through into an empty default, which leaves the value set;
    // every other language keeps false.
    switch (csLang) {
      case CS_LANG_TIBETAN:
        isTibetan = true;
      default:
      }

    return isTibetan;
  }


  /**
   * Tells if this is the '*' key of the Thai layout.
   *
   * @param code
   * @return true if is the Thai '*' key
   */
  public static boolean isThaiStarKey(LocaleInfo locale, int code) {
    boolean yes = false;
    // A null locale returns false instead of throwing; true needs both the language CS_LANG_THAI
    // and the key '*'.
    if (locale != null) {
      final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());
      switch (csLang) {
        case CS_LANG_THAI:
          if ('*' == code) {
            yes = true;
          }
          break;

        default:
          break;
      }
    }
    return yes;
  }

  public static int getLanguageSpacingOffset(LocaleInfo locale) {
    int offset = 0;
    final CsLang csLang = CsLangMapper.fromLanguageId(locale.getLanguageId());
    // The engine's current LDB id is fetched for every language, but only the CS_LANG_RUSSIAN case
    // reads it.
    int ldbId = Engine.getCurrentLDBIdNative();
    // The result is -1, 0 or +1. Example: CS_LANG_HEBREW gives +1, CS_LANG_ARABIC gives -1, and
    // Russian gives -1 only for the three LDB ids listed and 0 otherwise.
    switch (csLang) {
      case CS_LANG_ARABIC:
      case CS_LANG_PERSIAN:
      case CS_LANG_UYGHUR:
      case CS_LANG_URDU:
      case CS_LANG_ARMENIAN:
      case CS_LANG_BULGARIAN:
      case CS_LANG_UKRAINIAN:
        offset = -1;
        break;

      case CS_LANG_RUSSIAN:
        // only some Russian LDBs
        if (ldbId == 202 || ldbId == 207 || ldbId == 208) {
          offset = -1;
        }
        break;

      case CS_LANG_THAI:
      case CS_LANG_AMHARIC:
      case CS_LANG_HEBREW:
      case CS_LANG_BENGALI:
      case CS_LANG_KHMER:
      case CS_LANG_TIBETAN:
        offset = +1;
        break;

      default:
        break;
    }

    return offset;
  }

  /**
   * Label for special keys, or null if the key has none.
   */
  public static String getSpecialKeyLabel(LocaleInfo locale, Resources resources, int keyCode) {
    String label = null;
    locale.getLanguageId();
    // Labels currently always follow simplified Chinese
    final CsLang csLang = CsLang.CS_LANG_CHS;
    // Because csLang is fixed to CS_LANG_CHS, each key code with a simplified Chinese branch takes
    // it; -109 has no such branch and takes its default, -116 reads one resource for every
    // language, and any unlisted key code returns null. resources must be non-null for the
    // resource-backed codes.
    switch (keyCode) {
      case -205:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_enter_send);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_enter_send);
            break;
          default:
            label = resources.getString(R.string.en_key_label_enter_send);
            break;
        }
        break;
      case -203:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_enter_done);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_enter_done);
            break;
          default:
            label = resources.getString(R.string.en_key_label_enter_done);
            break;
        }
        break;
      case -202:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_enter_next);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_enter_next);
            break;
          default:
            label = resources.getString(R.string.en_key_label_enter_next);
            break;
        }
        break;
      case -201:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_enter_go);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_enter_go);
            break;
          default:
            label = resources.getString(R.string.en_key_label_enter_go);
            break;
        }
        break;
      // -117 and -103 share one label.
      case -117:
      case -103:
        switch (csLang) {
          case CS_LANG_CHS:
            label = "\u7b26\u53f7";
            break;
          case CS_LANG_CHT:
            label = "\u7b26\u865f";
            break;
          default:
            label = "#@:)";
            break;
        }
        break;
      case -116:
        label = resources.getString(R.string.en_key_label_smart_mode);
        break;
      case -111:
        switch (csLang) {
          case CS_LANG_CHS:
            label = "\u6570\u5b57";
            break;
          case CS_LANG_CHT:
            label = "\u6578\u4f4d";
            break;
          default:
            label = "Num";
            break;
        }
        break;
      case -110:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_go_back);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_go_back);
            break;
          default:
            label = resources.getString(R.string.en_key_label_go_back);
            break;
        }
        break;
      case -109:
        switch (csLang) {
          case CS_LANG_CHT:
            label = "\u6ce8\u97f3";
            break;
          default:
            label = "\u62fc\u97f3";
            break;
        }
        break;
      case 10:
        switch (csLang) {
          case CS_LANG_CHS:
            label = resources.getString(R.string.chs_key_label_enter_confirm);
            break;
          case CS_LANG_CHT:
            label = resources.getString(R.string.cht_key_label_enter_confirm);
            break;
          default:
            label = resources.getString(R.string.en_key_label_enter_confirm);
            break;
        }
        break;
      default:
        break;
    }
    return label;
  }

  /**
   * Counts target in text, scanning backward or forward, until punctuation
   * or stopChar is met. With stopAtFirst the count ends at the first target.
   */
  private static int countPairChar(String text, char target, char stopChar, boolean stopAtFirst, boolean backward) {
    // Null text counts as zero. A character from ",.;!?" or equal to stopChar ends the scan; the
    // target test runs first, so a target that is also a stop character is still counted. Example:
    // scanning "say \"hi" backward for '"' with stopChar '\0' meets 'i', 'h', then the quote
    // (count 1), then runs to the start with no stop and returns 1.
    int count = 0;
    if (text == null) {
      return count;
    }
    if (backward) {
      // Backward scans start at the last character, so when text is what precedes the cursor they
      // look outward from the cursor.
      for (int i = text.length() - 1; i >= 0; i--) {
        if (text.charAt(i) == target) {
          count++;
          if (stopAtFirst) {
            return count;
          }
        } else if (",.;!?".contains(text.subSequence(i, i + 1)) || text.charAt(i) == stopChar) {
          return count;
        }
      }
      return count;
    }
    // Forward scans start at the first character, so when text follows the cursor they also look
    // outward from it.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == target) {
        count++;
        if (stopAtFirst) {
          return count;
        }
      } else if (",.;!?".contains(text.subSequence(i, i + 1)) || text.charAt(i) == stopChar) {
        return count;
      }
    }
    return count;
  }

  /**
   * Returns the paired form of a quote or bracket, followed by "true" when
   * it was paired, or the symbol itself otherwise.
   */
  public static ArrayList<CharSequence> getPairedSymbols(String symbol, String textBefore, String textAfter) {
    // partner starts as '(' because the ')' branch below sets only opening and relies on this
    // default.
    char partner = '(';
    boolean paired = false;
    boolean canPair = true;
    // The same list is cleared and refilled on every call and returned directly, so a list
    // returned earlier changes when the method runs again; callers that keep it must copy it.
    if (pairCache == null) {
      pairCache = new ArrayList<>();
    } else {
      pairCache.clear();
    }
    // Result shapes: a paired symbol gives [pair text, "true"]; anything else gives [symbol]
    // alone. Single characters are paired only after checking the surrounding text, two-character
    // symbols other than the two excluded sequences pass through as already paired, and every
    // other length returns [symbol].
    if (symbol.length() == 1) {
      // Only single characters matching this class reach the switch; any other single character
      // leaves paired false and is returned alone.
      if (symbol.matches("[\\x22\\x28\\x29\\x5B\\x5D\\x7B\\x7D\\x3C\\x3E]")) {
        char ch = symbol.charAt(0);
        switch (ch) {
          case '"': {
            // A quote pairs only when the quotes before the cursor, back to the nearest
            // punctuation, and those after it, up to the nearest punctuation, are both even in
            // number. Example: before "a \"b\" c" holds 2 and after "" holds 0, so "\"\"" is
            // returned.
            int before = countPairChar(textBefore, ch, '\0', false, true);
            int after = countPairChar(textAfter, ch, '\0', false, false);
            if (before % 2 == 0 && after % 2 == 0) {
              pairCache.add("\"\"");
              break;
            }
            // An odd count on either side means the new quote would close or sit inside an open
            // one, so no pair is offered and only the symbol is returned.
            canPair = false;
            break;
          }
          case '(':
          case ')':
          case '<':
          case '>':
          case '[':
          case ']':
          case '{':
          case '}': {
            boolean opening;
            if (ch == '(') {
              partner = ')';
              opening = true;
            } else if (ch == ')') {
              opening = false;
            } else if (ch == '[') {
              partner = ']';
              opening = true;
            } else if (ch == ']') {
              partner = '[';
              opening = false;
            } else if (ch == '{') {
              partner = '}';
              opening = true;
            } else if (ch == '}') {
              partner = '{';
              opening = false;
            } else if (ch == '<') {
              partner = '>';
              opening = true;
            } else if (ch == '>') {
              partner = '<';
              opening = false;
            } else {
              opening = true;
              partner = '\0';
            }
            // For an opening bracket, closers is 1 when its partner appears after the cursor
            // before another opener or punctuation, and openers is 1 when an unclosed opener
            // appears before the cursor; both stop at the first hit. Pairing is refused only when
            // a closer follows without a matching opener before. Example: '(' with before "f(" and
            // after ")" gives 1 and 1 and pairs as "()"; with before "f" and after ")" openers is
            // 0 and just "(" is returned.
            if (opening) {
              int closers = countPairChar(textAfter, partner, ch, true, false);
              int openers = countPairChar(textBefore, ch, partner, true, true);
              if (closers != 0 && (closers != 1 || openers != 1)) {
                canPair = false;
                break;
              }
              // The pair is the typed opener followed by its partner, so '[' yields "[]".
              pairCache.add(String.format("%c%c", Character.valueOf(ch), Character.valueOf(partner)));
              break;
            }
            // A closing bracket mirrors the opening case: openers counts the partner before the
            // cursor, stopping at another closer, and closers counts the typed character after it,
            // stopping at an opener. The pair still lists the opener first, so ')' yields "()".
            int openers = countPairChar(textBefore, partner, ch, true, true);
            int closers = countPairChar(textAfter, ch, partner, true, false);
            if (openers != 0 && (openers != 1 || closers != 1)) {
              canPair = false;
              break;
            }
            pairCache.add(String.format("%c%c", Character.valueOf(partner), Character.valueOf(ch)));
            break;
          }
          default:
            canPair = false;
            break;
        }
        // paired follows canPair only for characters that passed the regex check.
        paired = canPair;
      }
    } else if (symbol.length() == 2 && !symbol.matches("\\u2026\\u2026|\\u2014\\u2014")) {
      pairCache.add(symbol);
      paired = true;
    }
    if (paired) {
      pairCache.add("true");
    } else {
      pairCache.add(symbol);
    }
    return pairCache;
  }

  /**
   * Stroke character for the stroke keys '1' to '6', or 0.
   */
  public static int getStrokeChar(int keyCode) {
    // Keys '1' to '6' each map to a fixed character code; any other key code, including '0' and
    // '7' to '9', returns 0.
    int stroke = 0;
    switch (keyCode) {
      case '1':
        stroke = 0x4E00;
        break;
      case '2':
        stroke = 0x4E28;
        break;
      case '3':
        stroke = 0x4E3F;
        break;
      case '4':
        stroke = 0x4E36;
        break;
      case '5':
        stroke = 0x4E5B;
        break;
      case '6':
        stroke = 0xFF1F;
        break;
      default:
        break;
    }
    return stroke;
  }


  /**
   * On-screen label supplier for symbols pages label.
   * @param locale
   * @param resources
   * @return CharSequence to show as a label as the given locale
   */
  public static String getSymbolsPageLabel(LocaleInfo locale, Resources resources) {

    int resId = 0;
    locale.getLanguageId();
    // The label currently always follows simplified Chinese
    final CsLang csLang = CsLang.CS_LANG_CHS;

    // With csLang fixed to CS_LANG_CHS the switch always picks symbols_page_chinese; a null
    // resources gives null, and locale must be non-null because of the getLanguageId call above.
    switch (csLang) {
    case CS_LANG_CHS:
    case CS_LANG_CHT:
        resId = com.brinotro.octopusime.R.string.symbols_page_chinese;
      break;

    default:
      resId = com.brinotro.octopusime.R.string.symbols_page_latin_more;
      break;
    }

    String ret = null;
    if (resId > 0 && resources != null) {
      ret = resources.getString(resId);
    }

    return ret;
  }

  /**
   * @param locale
   * @return "..." for non-Chinese languages, null for Chinese
   */
  public static String getMoreLabel(LocaleInfo locale) {

    String more = null;

    locale.getLanguageId();
    // The label currently always follows simplified Chinese
    final CsLang csLang = CsLang.CS_LANG_CHS;
    // With csLang fixed to CS_LANG_CHS the switch takes the empty Chinese case, so every call with
    // a non-null locale returns null.
    switch (csLang) {
    case CS_LANG_CHS:
    case CS_LANG_CHT:
        break;

    default:
      more ="...";
      break;
    }

    return more;
  }

  public static int getAlphaColor(Resources resources, int alpha) {
    // alpha << 24 already has all low 24 bits zero, so masking with ~0x7f7f7f keeps exactly the
    // shifted alpha: black with that alpha. Example: alpha 0x80 gives 0x80000000; bits above the
    // low eight are shifted out, so 0x1FF gives 0xFF000000.
    return ~0x7f7f7f & (alpha << 24);
  }

  public static String toFullWidth(String s) {
    // Null is returned as is. Only ASCII letters change: adding 0xFEE0 moves each into the
    // full-width forms block, so 'A' (0x41) becomes 0xFF21 and 'a' (0x61) becomes 0xFF41, while
    // digits, spaces and punctuation are kept.
    if (s == null) return s;
    char[] c = s.toCharArray();
    for (int i=0;i<c.length;i++) {
      if (c[i] >='A' && c[i] <='Z') {
        c[i] = (char)((int)c[i] + 0xFEE0);
        continue;
      }
      if (c[i] >='a' && c[i] <='z') {
        c[i] = (char)((int)c[i] + 0xFEE0);
      }
    }
    return String.valueOf(c);
  }

  public static String toT9Digits(String s) {
    String key = null;
    // Null or empty input returns null; otherwise each letter adds its phone-keypad digit and any
    // other character adds nothing, so "Call" gives "2255", "a1b" gives "22", and a string with no
    // letters gives "".
    if (s != null && s.length()>0) {
      key ="";
      for (int i=0;i<s.length();i++) {
        // The whole string is lower-cased on each pass before indexing by i, so upper-case letters
        // map to the same digit as lower case.
        char c = s.toLowerCase().charAt(i);
        if ('a' <= c && c <='c') {
          key += "2";
        } else if ('d' <= c && c <='f') {
          key += "3";
        } else if ('g' <= c && c <='i') {
          key += "4";
        } else if ('j' <= c && c <='l') {
          key += "5";
        } else if ('m' <= c && c <='o') {
          key += "6";
        } else if ('p' <= c && c <='s') {
          key += "7";
        } else if ('t' <= c && c <='v') {
          key += "8";
        } else if (0xfc == c) {
          key += "8";
        } else if ('w' <= c && c <='z') {
          key += "9";
        }
      }
    }
    return key;
  }
}
