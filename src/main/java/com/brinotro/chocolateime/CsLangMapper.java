package com.brinotro.chocolateime;

import com.brinotro.octopusime.R;

import java.util.Locale;

/**
 * Maps language codes and locales to CsLang and tells what kind of input each language takes.
 */
public class CsLangMapper {
  /**
   * Two-letter codes of the languages after the two Chinese ones, in CsLang order.
   */
  private static final String[] codes = { "en", "am", "ar", "hy", "bn", "bg", "ka", "gu", "ko", "iw",
      "hi", "kn", "km", "lo", "ml", "mr", "my", "or", "fa", "pa", "ru", "ta", "te", "th", "bo", "uk",
      "ur", "ug" };

  /**
   * Symbol layouts in shift pairs: each even entry is followed by its shifted page.
   */
  public static final int[] layoutIds = { R.xml.kbd_symbols_chs, R.xml.kbd_symbols_chs_shift,
      R.xml.kbd_symbols_chs_fill, R.xml.kbd_symbols_chs_shift_fill, R.xml.kbd_9keys_qwerty_sym,
      R.xml.kbd_9keys_qwerty_sym_more, R.xml.kbd_9keys_qwerty_sym_fill,
      R.xml.kbd_9keys_qwerty_sym_more_fill, R.xml.kbd_9keys_digit, R.xml.kbd_9keys_digit_shift };

  /**
   * Accepts "zh_CN", "zh-TW", "en_US" or "en". Chinese is traditional for Taiwan, Hong Kong and
   * Macau and simplified otherwise. Unknown codes give CS_LANG_MAX.
   */
  public static CsLang fromCode(String code) {
    if (code == null || code.length() < 2) {
      return CsLang.CS_LANG_MAX;
    }
    String language = code.substring(0, 2).toLowerCase(Locale.US);
    if (language.equals("zh")) {
      String country = code.length() >= 5 ? code.substring(3, 5).toUpperCase(Locale.US) : "";
      return country.equals("TW") || country.equals("HK") || country.equals("MO")
          ? CsLang.CS_LANG_CHT : CsLang.CS_LANG_CHS;
    }
    if (language.equals("he")) {
      language = "iw";
    }
    for (int i = 0; i < codes.length; i++) {
      if (codes[i].equals(language)) {
        return CsLang.values()[CsLang.CS_LANG_ENGLISH.ordinal() + i];
      }
    }
    return CsLang.CS_LANG_MAX;
  }

  public static CsLang fromLanguageId(String languageId) {
    return fromCode(languageId);
  }

  public static CsLang fromLocale(Locale locale) {
    if (locale == null) {
      return CsLang.CS_LANG_MAX;
    }
    return fromCode(locale.getLanguage() + "_" + locale.getCountry());
  }

  /**
   * The stored form of a language: "zh_CN", "zh_TW", or the two-letter code.
   */
  private static String toCode(CsLang lang) {
    switch (lang) {
      case CS_LANG_CHS:
        return "zh_CN";
      case CS_LANG_CHT:
        return "zh_TW";
      case CS_LANG_MAX:
        return "zz_ZZ";
      default:
        return codes[lang.ordinal() - CsLang.CS_LANG_ENGLISH.ordinal()];
    }
  }

  /**
   * Rewrites each code in place to its stored form; unknown codes become "zz_ZZ".
   */
  public static void normalizeCodes(String[] languageCodes) {
    for (int i = 0; i < languageCodes.length; i++) {
      languageCodes[i] = toCode(fromCode(languageCodes[i]));
    }
  }

  public static boolean isSupportedLanguage(String language) {
    return fromCode(language) != CsLang.CS_LANG_MAX;
  }

  /**
   * Languages written in the Latin alphabet.
   */
  public static boolean isLatin(CsLang lang) {
    return lang == CsLang.CS_LANG_ENGLISH;
  }

  /**
   * Languages typed as Latin letters that the engine turns into their own script (pinyin).
   */
  public static boolean isRomanized(CsLang lang) {
    return lang == CsLang.CS_LANG_CHS || lang == CsLang.CS_LANG_CHT;
  }

  /**
   * Languages whose words come from the engine, which must accept the switch; the complex
   * scripts are typed by multitap instead.
   */
  public static boolean isNativeIme(CsLang lang) {
    return lang != CsLang.CS_LANG_MAX && !Engine.isComplexScriptLanguage(lang);
  }

  /**
   * Scripts with upper and lower case letters.
   */
  public static boolean isCaseSensitive(CsLang lang) {
    switch (lang) {
      case CS_LANG_ENGLISH:
      case CS_LANG_ARMENIAN:
      case CS_LANG_BULGARIAN:
      case CS_LANG_RUSSIAN:
      case CS_LANG_UKRAINIAN:
        return true;
      default:
        return false;
    }
  }

  /**
   * The hardware keyboard's layout for a language.
   */
  public static int getLayoutId(CsLang lang) {
    return isRomanized(lang) ? R.xml.kbd_qwerty_chs : R.xml.kbd_9keys_qwerty_en;
  }
}
