/*
 * Turns nine-key keypad digit strings into spoken Chinese text for dates, times, street,
 * subway-line, building and room numbers, and holds lazily built pinyin tables for fuzzy-sound
 * matching. parseSpokenNumber tries the date, time, building and room parsers in that order and
 * returns the first non-null result. Each parser first matches the whole input against a regex
 * built from the digit patterns, then splits the digits around the unit's keypad code and
 * range-checks the number. The pinyin maps are static fields filled on first use: initPinyinTables
 * must run before getVariants or getAlias can return anything but null, while convertFuzzy builds
 * its own map on its first call.
 */
package com.brinotro.chocolateime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 将九宫格数字序列解析为日期、时间、门牌等文字，并提供拼音模糊音相关的数据表。
 */
public class ChineseSpokenParser {

    /** 九宫格键盘上对应拼音的按键数字序列 */
    private static final String YEAR_CODE = "6426";
    /**
     * On a standard phone keypad, 426 is the key sequence for h-a-o, which is how the digits stand
     * for the pinyin of 号.
     */
    private static final String NUMBER_CODE = "426";
    private static final String ROOM_CODE = "744";
    private static final String SUBWAY_CODE = "34843";
    private static final String LINE_CODE = "9426";
    private static final String BUILDING_CODE = "568";
    private static final String YEAR_CHAR = "年";
    private static final String MONTH_CHAR = "月";
    private static final String DAY_CHAR = "日";
    private static final String HOUR_CHAR = "点";
    private static final String MINUTE_CHAR = "分";
    private static final String SECOND_CHAR = "秒";
    private static final String NUMBER_CHAR = "号";
    private static final String ROOM_CHAR = "室";
    private static final String SUBWAY_WORD = "地铁";
    private static final String LINE_CHAR = "线";
    private static final String BUILDING_CHAR = "楼";

    /**
     * getMaxHour returns this value unchanged. It is separate from MAX_HOUR, which bounds the
     * hours that parseTime accepts.
     */
    private static final int MAX_HOUR_INDEX = 25;
    /** 匹配4位数字年份 */
    private static final String YEAR_PATTERN = "[12]\\d{3}6426";
    /** 匹配1月到12月 */
    private static final String MONTH_PATTERN = "([1-9]|10|11|12)983";
    /** 匹配日，具体范围在解析时按月份校验 */
    private static final String DAY_PATTERN = "[1-9]([0-9])?74";
    /** 匹配0点到24点 */
    private static final String HOUR_PATTERN = "([0-9]|1[0-9]|2[0-4])3426";
    /** 匹配1分钟到59分钟 */
    private static final String MINUTE_PATTERN = "([1-9]|[1-5][0-9])336";
    /** 匹配1秒到59秒 */
    private static final String SECOND_PATTERN = "([1-9]|[1-5][0-9])6426";
    /** 匹配XX号、XX号线、XX号楼，可带地铁前缀 */
    private static final String ADDRESS_PATTERN = "^("+SUBWAY_CODE+")?([1-9]([0-9])?)"+  NUMBER_CODE+"("+LINE_CODE+"|"+BUILDING_CODE+")?";
    /** 匹配3位或4位房间号 */
    private static final String ROOM_PATTERN = "^([1-9][0-9][0-9]|[1-9][0-9][0-9][0-9])"+ROOM_CODE+"$";
    /**
     * parseDate checks this range after the regex match, so a year such as 2100 passes
     * YEAR_PATTERN but is then rejected.
     */
    private static final int MIN_YEAR = 1000;
    private static final int MAX_YEAR = 2099;
    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 24;
    private static final int MIN_DAY = 1;
    /**
     * parseTime uses MIN_DAY (1) as the lower bound for minutes and seconds, with this value as
     * the upper bound.
     */
    private static final int MAX_MINUTE = 59;
    /**
     * This is the same digit sequence as YEAR_CODE. The two cannot be confused, because
     * YEAR_PATTERN needs four leading digits and SECOND_PATTERN allows only one or two.
     */
    private static final String SECOND_CODE = "6426";
    private static final String MONTH_CODE = "983";
    private static final String DAY_CODE = "74";
    private static final String HOUR_CODE = "3426";
    private static final String MINUTE_CODE = "336";

    /**
     * Filled by convertFuzzy from fuzzyPairs, one entry per row. When a key appears more than
     * once, HashMap keeps the last value.
     */
    private static Map<String, String> fuzzyPinyinMap = null;
    /**
     * A cache built once by getVowelVariants. Later calls return this same list instance, so
     * changes a caller makes to it are seen by every later caller.
     */
    private static ArrayList<String> vowelVariants = null;

    /**
     * Keyed by column 0 of PinyinData.variantTable. The values come from column 2 here and column
     * 3 in pinyinSecondVariants, each split on commas.
     */
    private static Map<String, String[]> pinyinFirstVariants = null;
    private static Map<String, String[]> pinyinSecondVariants = null;
    private static Map<String, String> pinyinAliasMap = null;
    private static Map<String, String> pinyinReverseMap = null;

    private static final String[][] blankQuadRow = {{"","","",""}};
    private static final String[][] blankQuadTable = {{"","","",""}};
    private static final String[][] blankTripleRow = {{"","",""}};
    private static final String[][] blankTripleTable = {{"","",""}};

    /**
     * Rows of [syllable, alias] that initPinyinTables copies into pinyinAliasMap.
     */
    private static final String[][] pinyinAliasTable = PinyinData.aliasTable;
    /**
     * Each row pairs a hanzi with its pinyin, and getVowelVariants turns each pair into a key
     * code.
     */
    private static final String[][] interjectionPairs = { { "阿", "a" }, { "啊", "a" },
            { "喔", "o" }, { "噢", "o" }, { "哦", "o" },
            { "呃", "e" }, { "恶", "e" }, { "额", "e" },
            { "饿", "e" } };
    /**
     * Each row maps a key to its replacement. Paired rows swap both ways, and the longer rows form
     * cycles: zen→zhen→zheng→zeng→zen means that repeated convertFuzzy calls step through all four
     * spellings.
     */
    private static final String[][] fuzzyPairs = {
        // initial fuzzy group
        {"z", "zh"}, {"c", "ch"}, {"s", "sh"}, {"h", "f"}, {"n", "l"},
        {"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"f", "h"}, {"l", "n"},
        // final fuzzy group
        {"in", "ing"}, {"ing", "in"},
        {"en", "eng"}, {"eng", "en"},
        {"an", "ang"}, {"ang", "an"},
        {"an", "ang"}, {"ang", "an"},
        {"ian", "iang"}, {"iang", "ian"},
        {"uan", "uang"}, {"uang", "uan"},
        // special case zh|ch|sh <--> z|c|s
        {"zen", "zhen"}, {"zhen", "zheng"}, {"zheng", "zeng"}, {"zeng", "zen"},
        {"zan", "zhan"}, {"zhan", "zhang"}, {"zhang", "zang"}, {"zang", "zan"},
        {"zuan", "zhuan"}, {"zhuan", "zhuang"}, {"zhuang", "zuan"},
        {"cen", "chen"}, {"chen", "cheng"}, {"cheng", "ceng"}, {"ceng", "cen"},
        {"can", "chan"}, {"chan", "chang"}, {"chang", "cang"}, {"cang", "can"},
        {"cuan", "chuan"}, {"chuan", "chuang"}, {"chuang", "cuan"},
        {"sen", "shen"}, {"shen", "sheng"}, {"sheng", "seng"}, {"seng", "sen"},
        {"san", "shan"}, {"shan", "shang"}, {"shang", "sang"}, {"sang", "san"},
        {"suan", "shuan"}, {"shuan", "shuang"}, {"shuang", "suan"},
        {"hen", "fen"}, {"fen", "feng"}, {"feng", "heng"}, {"heng", "hen"},
        {"han", "fan"}, {"fan", "fang"}, {"fang", "hang"}, {"hang", "han"},
        {"huan", "huang"}, {"huang", "huan"},
        // n <--> l
        {"nin", "lin"}, {"lin", "ling"}, {"ling", "ning"}, {"ning", "nin"},
        {"nen", "neng"}, {"neng", "leng"}, {"leng", "nen"},
        {"nan", "lan"}, {"lan", "lang"}, {"lang", "nang"}, {"nang", "nan"},
        {"nuan", "luan"}, {"luan", "nuan"},
    };

    /**
     * Builds the list only on the first call. Rows with an empty hanzi or pinyin are skipped, and
     * a null code from Engine.hanziPinyinToCode is dropped, so the list can hold fewer entries
     * than interjectionPairs has rows.
     */
    public static ArrayList<String> getVowelVariants() {
        if (vowelVariants == null) {
            vowelVariants = new ArrayList<>();
            for (int i = 0; i < interjectionPairs.length; i++) {
                if (interjectionPairs[i][0].length() <= 0 || interjectionPairs[i][1].length() <= 0) {
                    continue;
                }
                String vp = Engine.hanziPinyinToCode(interjectionPairs[i][0], interjectionPairs[i][1]);
                if (vp != null)
                    vowelVariants.add(vp);
            }
        }
        return vowelVariants;
    }
    public static int getMaxHour(){
        return MAX_HOUR_INDEX;
    }
    /**
     * 初始化拼音相关数据
     */
    public static void initPinyinTables() {
        // Each of the three maps is built only while it is still null, so calling this again
        // neither rebuilds nor resets them. A row whose key or chosen column is empty is skipped,
        // so getVariants returns null for that syllable.
        if (pinyinFirstVariants == null) {
            pinyinFirstVariants = new HashMap<String, String[]>();
            String[][] pairs = PinyinData.variantTable;
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i][0].length() <= 0 || pairs[i][2].length() <= 0) {
                    continue;
                }
                // Splitting "a,b" on commas yields a two-element array that is stored under the
                // row's syllable.
                String[] vars = pairs[i][2].split(",");
                pinyinFirstVariants.put(pairs[i][0], vars);
            }
        }

        if (pinyinSecondVariants == null) {
            pinyinSecondVariants = new HashMap<String, String[]>();
            String[][] pairs = PinyinData.variantTable;
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i][0].length() <= 0 || pairs[i][3].length() <= 0) {
                    continue;
                }
                String[] vars = pairs[i][3].split(",");
                pinyinSecondVariants.put(pairs[i][0], vars);
            }
        }

        // Unlike the variant maps, this one reads column 1 of the alias table, so each syllable
        // gets a single alias string.
        if (pinyinAliasMap == null) {
            pinyinAliasMap = new HashMap<String, String>();
            String[][] pairs = pinyinAliasTable;
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i][0].length() <= 0 || pairs[i][1].length() <= 0) {
                    continue;
                }
                pinyinAliasMap.put(pairs[i][0], pairs[i][1]);
            }
        }
    }

    /**
     * When basic is true, the first-variant map is read. If that map has not been built yet, the
     * else branch reads the second map instead. The method returns null before initPinyinTables
     * runs and for any unknown syllable.
     */
    public static String[] getVariants(String syllable, boolean basic) {
        String[] vars = null;
        if (basic && pinyinFirstVariants != null) {
            vars = pinyinFirstVariants.get(syllable);
        } else if (pinyinSecondVariants != null) {
            vars = pinyinSecondVariants.get(syllable);
        }
        return vars;
    }


    /**
     * Returns null both before initPinyinTables has run and for a syllable that has no alias row.
     */
    public static String getAlias(String syllable) {
        if (pinyinAliasMap != null) {
            return pinyinAliasMap.get(syllable);
        }
        return null;
    }

    public static String getReverse(String syllable) {
        if (pinyinReverseMap != null) {
            return pinyinReverseMap.get(syllable);
        }
        return null;
    }

    /**
     * True when the syllable starts with a fuzzy initial or ends in a fuzzy final.
     */
    public static boolean isFuzzyPinyin(String syllable) {
        return matchesFuzzy(syllable, true) || matchesFuzzy(syllable, false);
    }

    /**
     * The initial regex must match the whole string: one of the listed initials, then at least one
     * character that is not h. "zhang" fails with z (the rest "hang" contains h) but passes with
     * zh. A bare "z" fails. The final regex needs one or two leading letters before the final, so
     * "xian" matches, while "an" does not.
     */
    public static boolean matchesFuzzy(String syllable, boolean initial) {
        if (initial) {
            return syllable.matches("^(z|(zh)|c|(ch)|s|(sh)|h|f|n|l)[^h]+");
        } else {
            return syllable.matches("^[a-z]{1,2}?((in)|(ing)|(en)|(eng)|(an)|(ang)|(ian)|(iang)|(uan)|(uang))$");
        }
    }

    /**
     * 拼音转换，初始化拼音模糊音映射表，<p>
     * 仅仅对整体音节一级进行替换，不考虑单个汉字的多音情况。
     */
    public static String convertFuzzy(String syllable) {
        // The map is built on the first call, so only fuzzyPairs is consulted and no other table
        // is required.
        if (fuzzyPinyinMap == null) {
            fuzzyPinyinMap = new HashMap<String, String>();
            for (int j = 0; j < fuzzyPairs.length; j++) {
                fuzzyPinyinMap.put(fuzzyPairs[j][0], fuzzyPairs[j][1]);
            }
        }

        if (syllable != null) {
            syllable = syllable.toLowerCase();
            // A match on the initial regex guarantees at least two characters, so charAt(1) below
            // cannot go out of range.
            boolean ai = matchesFuzzy(syllable, true); // ^(z|zh|c|ch|s|sh|h|f|n|l)[^h]+
            boolean af = matchesFuzzy(syllable, false); // ^[a-z]{1,2}?(in|ing|en|eng|an|ang|ian|iang|uan|uang)$
            // When both an initial and a final are fuzzy, only a whole-syllable key is tried. For
            // example, "zhang" gives "zang", while "zin" has no key and yields null without trying
            // a partial swap.
            if (ai && af) {
                String alone = syllable;
                return fuzzyPinyinMap.get(alone);
            } else if (ai) {
                // Takes two letters as the initial when the second is h. "zhong" gives initial zh,
                // which maps to z and yields "zong". "hu" gives initial h, which maps to f and
                // yields "fu".
                String initial = syllable.substring(0, syllable.charAt(1) == 'h' ? 2 : 1);
                String other = fuzzyPinyinMap.get(initial);
                if (other != null) {
                    return other + syllable.substring(initial.length());
                }
            } else if (af) {
                // Reached when the initial is not fuzzy. The final is whatever follows the first
                // one or two letters. "xian" gives "ian", which maps to "iang" and yields "xiang".
                // "bing" gives "ing", which maps to "in" and yields "bin".
                String peer = syllable.substring(syllable.charAt(1) == 'h' ? 2 : 1, syllable.length());
                String other = fuzzyPinyinMap.get(peer);
                if (other != null) {
                    return syllable.replace(peer, other);
                }
            } else if (syllable.matches("(en)|(eng)|(an)|(ang)|(wang)|")) {
                return fuzzyPinyinMap.get(syllable);
            }
        }
        return null;
    }

    /**
     * The first parser that returns non-null wins. A date that fails day validation returns null,
     * so parsing falls through to the time parser.
     */
    public static String parseSpokenNumber(String digest) {
        String spoken = null;
        spoken = parseDate(digest);
        if (spoken == null) {
            spoken = parseTime(digest);
            if (spoken == null) {
                spoken = parseBuildingNumber(digest);
                if (spoken == null){
                    spoken = parseRoomNumber(digest);
                }
            }
        }
        return spoken;
    }

    /**
     * Accepts a three- or four-digit number with no leading zero, directly followed by ROOM_CODE.
     * For example, "1203744" splits into "1203" and "744" and gives "1203室".
     */
    public static String parseRoomNumber(String digest) {
        String spoken = null;
        // String.matches needs the whole input to match, so trailing digits after the room code
        // reject it.
        String fullpattern = String.format("(%s)", ROOM_PATTERN);
        if (digest != null && digest.matches(fullpattern)) {
            spoken = "";
            int room = 0;
            String leftDigit = digest.substring(0, digest.lastIndexOf(ROOM_CODE));
            String suffix = digest.substring(leftDigit.length(),digest.length());
            room = Integer.valueOf(leftDigit);
            if(suffix.endsWith(ROOM_CODE) == true){
                spoken = room + ROOM_CHAR;
            }
        }
        return spoken;
    }


    /**
     * Accepts an optional SUBWAY_CODE prefix, a one- or two-digit number with no leading zero,
     * NUMBER_CODE, and an optional line or building code. Once the regex matches, spoken becomes
     * "" rather than null, so a rejected combination returns the empty string and
     * parseSpokenNumber does not go on to parseRoomNumber.
     */
    public static String parseBuildingNumber(String digest) {
        String spoken = null;
        String fullpattern = String.format("(%s)", ADDRESS_PATTERN);
        if (digest != null && digest.matches(fullpattern)) {
            spoken = "";
            String subway = digest.startsWith(SUBWAY_CODE) ? SUBWAY_WORD : "";
            if (subway.equals("")) {
                int number = 0;
                // The number is at most two digits, so the first NUMBER_CODE found marks where it
                // ends. For example, "26426" splits at index 2.
                String leftDigit = digest.substring(0, digest.indexOf(NUMBER_CODE));
                String suffix = digest.substring(leftDigit.length(),digest.length());
                number = Integer.valueOf(leftDigit);
                // LINE_CODE itself ends in 426, so a line suffix also ends with NUMBER_CODE. For
                // example, "54269426" has suffix "4269426", and the extra check stops it being
                // read as a plain "5号".
                if(suffix.endsWith(NUMBER_CODE) == true&&!suffix.endsWith(LINE_CODE)){
                    spoken = number + NUMBER_CHAR ;
                    return spoken;
                }
                if(number > 0 && number <= 20){
                    if(suffix.endsWith(LINE_CODE)){
                        spoken = number + NUMBER_CHAR + LINE_CHAR;
                        return spoken;
                    }
                    else if(suffix.endsWith(BUILDING_CODE)){
                        spoken = number + NUMBER_CHAR + BUILDING_CHAR;
                        return spoken;
                    }
                }else if(number > 20 && number <=99){
                    if(suffix.endsWith(BUILDING_CODE)){
                        spoken = number + NUMBER_CHAR + BUILDING_CHAR;
                        return spoken;
                    }
                }
            } else {

                int number = 0;
                // Strips the prefix so the number can be found from index 0. For example,
                // "3484324269426" leaves "24269426", which gives "地铁2号线".
                String substring = digest.substring(SUBWAY_CODE.length(),digest.length());
                String leftDigit = substring.substring(0, substring.indexOf(NUMBER_CODE));
                String suffix = digest.substring(SUBWAY_CODE.length()+leftDigit.length(),digest.length());
                number = Integer.valueOf(leftDigit);
                // With the subway prefix, only a line or a plain number from 1 to 20 is accepted.
                // A building suffix or a larger number returns the empty string.
                if (number > 0 && number <= 20 && suffix.endsWith(LINE_CODE)){
                    spoken = subway + number + NUMBER_CHAR + LINE_CHAR;
                    return spoken;
                }else if (suffix.endsWith(NUMBER_CODE) && number>0 && number<=20 &&!suffix.endsWith(LINE_CODE)){
                    spoken = subway + number + NUMBER_CHAR;
                    return spoken;
                }
            }
        }
        return spoken;
    }

    public static String parseTime(String digest) {
        String spoken = null;
        // The input must be hour plus minute, hour alone, minute alone, or second alone. An hour
        // plus second, or all three units, does not match.
        String fullpattern = String.format("^(%s%s)|(%s)|(%s)|(%s)", HOUR_PATTERN, MINUTE_PATTERN, HOUR_PATTERN,
                MINUTE_PATTERN, SECOND_PATTERN);
        if (digest != null && digest.matches(fullpattern)) {
            int hIndex = digest.indexOf(HOUR_CODE);
            int mIndex = -1;
            int sIndex = -1;
            String hText = "";
            String mText = "";
            String sText = "";
            // Hours are one or two digits, so the hour code can only start at index 1 or 2.
            if (hIndex == 1 || hIndex == 2) {
                int nextPos = hIndex + HOUR_CODE.length();
                hText = digest.substring(0, hIndex);
                // For example, "1034263036" gives hText "10", and the remainder "30336" is then
                // searched for the minute code, producing "10点30分".
                int timeH = Integer.valueOf(hText);
                if (timeH < MIN_HOUR || timeH > MAX_HOUR) {
                    return spoken;
                }
                // Dropping the hour and its code lets the minute digits start at index 0, so
                // mIndex is again 1 or 2.
                digest = digest.substring(nextPos);
                if (digest != null && digest.length() > 0) {
                    mIndex = digest.indexOf(MINUTE_CODE);
                }
            } else if (hIndex < 0) {
                // With no hour, the minute code is searched for in the full input. For example,
                // "15336" gives mIndex 2 and then "15分".
                mIndex = digest.indexOf(MINUTE_CODE);
            }
            if (mIndex == 1 || mIndex == 2) {
                mText = digest.substring(0, mIndex);
                int timeM = Integer.valueOf(mText);
                if (timeM < MIN_DAY || timeM > MAX_MINUTE) {
                    return spoken;
                }
            } else if (mIndex < 0) {
                // The second code is searched for only when no minute code was found. For example,
                // "206426" gives sIndex 2 and then "20秒".
                sIndex = digest.indexOf(SECOND_CODE);
            }
            if (sIndex == 1 || sIndex == 2) {
                sText = digest.substring(0, sIndex);
                int timeS = Integer.valueOf(sText);
                if (timeS < MIN_DAY || mIndex > MAX_MINUTE) {
                    return spoken;
                }
            }
            // Reaching this point means every unit that was found passed its range check, so the
            // text is built only from the units present.
            spoken = "";
            if (hIndex > 0) {
                spoken = hText + HOUR_CHAR;
            }
            if (mIndex > 0) {
                spoken += mText + MINUTE_CHAR;
            }
            if (sIndex > 0) {
                spoken = sText + SECOND_CHAR;
            }
        }
        return spoken;
    }

    public static String parseDate(String digest) {
        String spoken = null;
        // The input must be a year with an optional month and an optional day, a month plus a day,
        // a month alone, or a day alone. A year followed directly by a day is not accepted.
        String fullpattern = String.format("^(%s(%s(%s)?)?)|(%s%s)|(%s)|(%s)", YEAR_PATTERN, MONTH_PATTERN,
                DAY_PATTERN, MONTH_PATTERN, DAY_PATTERN, MONTH_PATTERN, DAY_PATTERN);
        if (digest != null && digest.matches(fullpattern)) {
            boolean valid = true;
            // The search starts at index 4 because the year is exactly four digits. In "16426426"
            // (year 1642), a search from 0 would find the code at index 1, while searching from 4
            // finds the real code.
            int yIndex = digest.indexOf(YEAR_CODE, YEAR_CODE.length());
            int mIndex = -1;
            int dIndex = -1;
            int timeY = 0;
            String yText = "";
            String mText = "";
            String dText = "";
            if (yIndex == YEAR_CODE.length()) {
                int nextPos = yIndex + YEAR_CODE.length();
                yText = digest.substring(0, yIndex);
                timeY = Integer.valueOf(yText);
                // A year outside 1000 to 2099 ends the parse with null, so the other parsers still
                // get a chance.
                if (timeY < MIN_YEAR || timeY > MAX_YEAR) {
                    return spoken;
                }
                digest = digest.substring(nextPos);
                if (digest != null && digest.length() > 0) {
                    mIndex = digest.indexOf(MONTH_CODE);
                }
            } else if (yIndex < 0) {
                mIndex = digest.indexOf(MONTH_CODE);
            }
            // Months are one or two digits. For example, "29831474" gives mText "2", and the
            // remainder "1474" is searched for the day code.
            if (mIndex == 1 || mIndex == 2) {
                mText = digest.substring(0, mIndex);
                digest = digest.substring(mIndex + MONTH_CODE.length());
                if (digest != null && digest.length() > 0) {
                    dIndex = digest.indexOf(DAY_CODE);
                }
            } else if (mIndex < 0 && yIndex < 0) {
                dIndex = digest.indexOf(DAY_CODE);
            }
            if (dIndex == 1 || dIndex == 2) {
                dText = digest.substring(0, dIndex);
                int timeD = Integer.valueOf(dText);
                if (mText.length() > 0) {
                    // February with a year uses the Gregorian leap rule: 2000 allows 29 days, but
                    // 1900 (divisible by 100 but not 400) allows 28. Without a year, 29 is
                    // allowed.
                    if (mText.equals("2")) {
                        if (yText.length() > 0) {
                            boolean leap = (timeY % 4 == 0 && timeY % 100 != 0) || (timeY % 400 == 0);
                            valid = timeD <= (leap ? 29 : 28);
                        } else {
                            valid = timeD <= 29;
                        }
                    } else if (mText.matches("1|3|5|7|8|10|12")) {
                        valid = timeD <= 31;
                    } else {
                        // The remaining months (4, 6, 9, 11) allow 30 days. A day with no month
                        // may be up to 31, and DAY_PATTERN's two-digit days above that limit are
                        // rejected here.
                        valid = timeD <= 30;
                    }
                } else {
                    valid = timeD <= 31;
                }
                if (!valid) {
                    return spoken;
                }
            }
            // For example, "2024642629831474" traces to year 2024, month 2 and day 14. February in
            // a leap year allows 29 days, so the result is "2024年2月14日".
            spoken = "";
            if (yIndex > 0) {
                spoken = yText + YEAR_CHAR;
            }
            if (mIndex > 0) {
                spoken += mText + MONTH_CHAR;
            }
            if (dIndex > 0) {
                spoken += dText + DAY_CHAR;
            }
        }
        return spoken;
    }
}
