package com.brinotro.chocolateime;

/**
 * The input languages the engine knows. The ordinal is what the native calls receive, so new
 * languages go before CS_LANG_MAX, which stays last and means "no language".
 */
public enum CsLang {
  CS_LANG_CHS,
  CS_LANG_CHT,
  CS_LANG_ENGLISH,
  CS_LANG_AMHARIC,
  CS_LANG_ARABIC,
  CS_LANG_ARMENIAN,
  CS_LANG_BENGALI,
  CS_LANG_BULGARIAN,
  CS_LANG_GEORGIAN,
  CS_LANG_GUJARATI,
  CS_LANG_HANGUL,
  CS_LANG_HEBREW,
  CS_LANG_HINDI,
  CS_LANG_KANNADA,
  CS_LANG_KHMER,
  CS_LANG_LAO,
  CS_LANG_MALAYALAM,
  CS_LANG_MARATHI,
  CS_LANG_MYANMAR,
  CS_LANG_ORIYA,
  CS_LANG_PERSIAN,
  CS_LANG_PUNJABI,
  CS_LANG_RUSSIAN,
  CS_LANG_TAMIL,
  CS_LANG_TELUGU,
  CS_LANG_THAI,
  CS_LANG_TIBETAN,
  CS_LANG_UKRAINIAN,
  CS_LANG_URDU,
  CS_LANG_UYGHUR,
  CS_LANG_MAX
}
