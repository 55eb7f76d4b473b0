package com.brinotro.chocolateime;

/**
 * What the keyboard tables ask of the current input language.
 */
public interface LocaleInfo {
  /**
   * The language code in the form the language list stores, e.g. "zh_CN" or "en".
   */
  String getLanguageId();
}
