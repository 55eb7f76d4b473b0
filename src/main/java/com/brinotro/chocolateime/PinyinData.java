package com.brinotro.chocolateime;

/**
 * Pinyin tables that ChineseSpokenParser.initPinyinTables turns into its lookup maps. A
 * variantTable row is {syllable, unused, first variants, second variants}, the variants comma
 * separated; an aliasTable row is {syllable, alias}. Nothing in the program reads the maps back,
 * so the tables hold no rows.
 */
public class PinyinData {

    public static final String[][] variantTable = {};

    public static final String[][] aliasTable = {};
}
