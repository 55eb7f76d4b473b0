/*
 * Static helpers that store and query CustomThemeEntity rows through the shared DbManager, keyed
 * by each theme's signature. Saving looks a theme up by signature, then either inserts it or
 * updates the stored row under the same id, keeping the stored apply time when the new one has
 * none. The query helpers build selectors on the download, built-in, custom, category and
 * server-deletion columns, and sort some results in memory. Three built-in signatures are seeded
 * once and have fallback names when no row exists.
 */
package com.brinotro.chocolateime.theme;

import android.content.Context;
import android.text.TextUtils;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.octopusime.R;
import com.lidroid.xutils.c.c.f;

import java.util.Collections;
import java.util.List;

public class ThemeManager extends ThemeDbBase {

    public static void saveTheme(CustomThemeEntity theme) {
        CustomThemeEntity createdTheme = findBySignature(theme.signature);
        if (createdTheme == null) {
            dbManager.saveEntity(theme);
        } else {
            // Copying the stored id ties the update to the existing row with this signature.
            theme.setId(createdTheme.getId());
            if (theme.applyTime == null) {
                theme.applyTime = createdTheme.applyTime;
            }
            dbManager.updateEntity(theme);
        }
    }

    public static void storeTheme(CustomThemeEntity theme){
    	saveTheme(theme);
    }

    public static List<CustomThemeEntity> getRecentAppliedThemes(int maxCount) {
        f selector = f.a(CustomThemeEntity.class).a("is_downloaded", "=", true).c("is_builtin_theme", "=", true).c("is_custom", "=", true).a("apply_time", true);
        // A maxCount of 0 means no limit; any other value is passed to the selector.
        if (maxCount != 0) {
            selector.a(maxCount);
        }
        return dbManager.findAllBySelector(selector);
    }

    public static List<CustomThemeEntity> getDownloadedThemes() {
        return queryDownloadedThemes(0);
    }

    public static List<CustomThemeEntity> queryDownloadedThemes(int maxCount) {
        f selector = f.a(CustomThemeEntity.class).a("is_downloaded", "=", true).b("is_custom", "=", false);
        if (maxCount != 0) {
            selector.a(maxCount);
        }
        List<CustomThemeEntity> themes = dbManager.findAllBySelector(selector);
        // The result is re-sorted in memory with the download comparator, so that order is what
        // callers see.
        Collections.sort(themes, CustomThemeEntity.COMPARATOR_DOWNLOAD);
        return themes;
    }

    public static List<CustomThemeEntity> getOnlineThemes() {
        return getOnlineThemes(null);
    }

    public static List<CustomThemeEntity> getOnlineThemes(String category) {
        f selector = f.a(CustomThemeEntity.class).a("is_builtin_theme", "=", false).b("is_custom", "=", false).b("is_deleted_from_server", "= ", false).a("crt_time", true);
        // A null or empty category leaves the category condition off.
        if (!TextUtils.isEmpty(category)) {
            selector.b("category", "=", category);
        }
        List<CustomThemeEntity> themes = dbManager.findAllBySelector(selector);
        Collections.sort(themes, CustomThemeEntity.COMPARATOR_ONLINE);
        return themes;
    }

    public static long countThemes() {
        return countThemesInCategory(null);
    }

    public static long countThemesInCategory(String category) {
        f selector = f.a(CustomThemeEntity.class);
        // A null or empty category counts every theme row.
        if (!TextUtils.isEmpty(category)) {
            selector.a("category", "=", category);
        }
        return dbManager.countBySelector(selector);
    }

    public static CustomThemeEntity findBySignature(String signature) {
        return dbManager.findFirstBySelector(f.a(CustomThemeEntity.class).a("signature", "=", signature));
    }

    public static String getThemeName(String signature) {
        CustomThemeEntity theme = ThemeManager.findBySignature(signature);
        if (theme != null) {
            return theme.getName();
        }
        // When no row exists, the three built-in signatures map to their own string resources, and
        // any other signature maps to the generic custom-theme name.
        return "built_in_octopus".equals(signature) ? ChocolateIME.appContext.getString(R.string.default_theme) : "built_in_sogou".equals(signature) ? ChocolateIME.appContext.getString(R.string.sogou_theme) : "built_in_google".equals(signature) ? ChocolateIME.appContext.getString(R.string.google_theme) : ChocolateIME.appContext.getString(R.string.custom_theme);
    }

    public static boolean hasTheme(String signature) {
        return findBySignature(signature) != null;
    }

    public static void deleteTheme(long id) {
        dbManager.deleteById(CustomThemeEntity.class, Long.valueOf(id));
    }
    
    public static void insertBuiltInThemes(Context context){
		// Each built-in is stored only when its signature is missing, so repeated calls add no
		// duplicates; each built-in gets its own thumbnail name.
		if(!hasTheme("built_in_octopus"))
			storeTheme(new CustomThemeEntity(context.getString(R.string.default_theme), "built_in_octopus", true, "thumb_cn_9key_def_theme"));
		
		if(!hasTheme("built_in_sogou"))
			storeTheme(new CustomThemeEntity(context.getString(R.string.sogou_theme), "built_in_sogou", true, "thumb_cn_9key_sogou_theme"));
		
		if(!hasTheme("built_in_google"))
			storeTheme(new CustomThemeEntity(context.getString(R.string.google_theme), "built_in_google", true, "thumb_cn_9key_google_theme"));
    }

}
