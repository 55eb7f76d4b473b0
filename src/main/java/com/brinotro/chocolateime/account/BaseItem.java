package com.brinotro.chocolateime.account;

import com.brinotro.octopusime.R;

/**
 * Base of the candidate bar's buttons, and the tables of its tools. A tool's index is its place
 * in the theme's top container icon table: 0 keyboard, 1 edit, 2 emoji, 3 voice, 4 lottery, 5
 * private words, 6 themes, 7 keyboard music, 8 key sound, 9 geek mode, 10 simplified or
 * traditional, 11 night mode, 12 cloud input, 13 scene sensitivity, 14 backup, 15 keyboard
 * adjustment, 16 settings, 17 search. Button 18, the tool sort, always ends the bar and is not a
 * sortable tool.
 */
public class BaseItem {

    /**
     * The default order of the sortable tools; the first DEFAULT_ENABLED_TOOLS.length of them
     * are shown. Earlier versions had positions 3 and 6 swapped (lottery shown, themes hidden),
     * which ToolListSortStore.normalizeToolList recognises.
     */
    public static final int[] DEFAULT_TOOL_ORDER = { 0, 1, 2, 6, 3, 17, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

    public static final int[] toolListSortSeq = DEFAULT_TOOL_ORDER;

    public static final int[] DEFAULT_ENABLED_TOOLS = { 0, 1, 2, 6, 3, 17 };

    /**
     * Names of the tools by index, as stored in the saved tool list.
     */
    public static final String[] TOOL_TYPES = { "keyboardType", "edit", "emoji", "voice", "lottery",
            "privateWord", "theme", "keyboardMusic", "keySound", "geekMode", "traditional", "nightMode",
            "cloudInput", "sceneSensitive", "backup", "keyboardAdjust", "settings", "search" };

    public static final int[] titleResIds = { R.string.tool_title_keyboard, R.string.tool_title_edit,
            R.string.tool_title_emoji, R.string.tool_title_voice, R.string.tool_title_lottery,
            R.string.tool_title_private_word, R.string.tool_title_theme, R.string.tool_title_keyboard_music,
            R.string.tool_title_key_sound, R.string.tool_title_geek_mode, R.string.tool_title_traditional,
            R.string.tool_title_night_mode, R.string.tool_title_cloud_input, R.string.tool_title_scene_sensitive,
            R.string.tool_title_backup, R.string.tool_title_keyboard_adjust, R.string.tool_title_settings,
            R.string.tool_title_search };

    public static final int[] TOOL_TITLES = titleResIds;

    /**
     * Codes of all the bar's buttons, the sortable tools and the tool sort.
     */
    public static final int[] ITEMS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
}
