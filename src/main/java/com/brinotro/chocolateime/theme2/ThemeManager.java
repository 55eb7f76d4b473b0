/*
 * Static helpers map the saved keyboard-theme signature to a style resource and answer questions
 * about it, while applyTheme builds the current KeyboardTheme through KeyboardTheme.create and
 * stores it in the shared field. migrateLegacyThemePrefs checks a prefs.ini file under the
 * custom-theme path and, when it reports version 1, falls back to a built-in theme.
 */
package com.brinotro.chocolateime.theme2;

import android.content.Context;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.IniReader;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.IOException;

public class ThemeManager {
	
	private Context context;
	
	public ThemeManager(Context context) {
		this.context = context;
	}

	public void applyTheme(boolean reload) {
		// create runs fully before the assignment, so anything it reads from
		// KeyboardTheme.instance still sees the previous theme.
		KeyboardTheme.instance = KeyboardTheme.create(context, reload);
	}
	
	public static String currentThemeName() {
		return AppSettings.getKeyboardThemeSignature();
	}
	
	public static int themeStyleId() {
		String name = currentThemeName();
		// A null or unknown signature falls through to a custom style.
		// KeyboardTheme.isSilverBackground then picks light or dark. The literals must match
		// BuiltInThemeIds.
		return "built_in_octopus".equals(name) ? R.style.def_theme : 
			"built_in_sogou".equals(name) ? R.style.sogou_theme : 
			"built_in_google".equals(name) ? R.style.google_theme :
			KeyboardTheme.isSilverBackground ? R.style.custom_theme : R.style.custom_dark_theme;
	}
	
	public static boolean isOctopusTheme() {
		return "built_in_octopus".equals(currentThemeName());
	}
	
	/**
	 * Goes through themeStyleId, so the three built-in signatures always give false.
	 */
	public static boolean isCustomTheme() {
		int style = themeStyleId();
		return style == R.style.custom_theme || style == R.style.custom_dark_theme;
	}
	
	public static boolean isCustomThemeActive() {
		// Requires a custom style, a themeMode of 1 and a non-null customBackground.
		return isCustomTheme() && KeyboardTheme.themeMode == 1 && KeyboardTheme.customBackground != null;
	}
	
	public static class BuiltInThemeIds {
		public static final String OCTOPUS_ID = "built_in_octopus";
		public static final String SOGOU_ID = "built_in_sogou";
		public static final String GOOGLE_ID = "built_in_google";
	}
	
	public static String translateThemeName(String themeName) {
		// Fully qualified because the other class has the same simple name.
		return com.brinotro.chocolateime.theme.ThemeManager.getThemeName(themeName);
	}
	
	public static void migrateLegacyThemePrefs() {
		File prefsFile = new File(CustomThemeEntity.THEME_PATH + "prefs.ini");
		boolean resetToBuiltIn = false;
		if (prefsFile.exists()) {
			try {
				IniReader iniReader = new IniReader(CustomThemeEntity.THEME_PATH + "prefs.ini");
				// A file with no VERSION entry reads as 1 and so triggers the reset.
				int version = iniReader.getInt("info", "VERSION", 1);
				if (version == 1) {
					resetToBuiltIn = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On a read error nothing is reset.
				return;
			}
		}
		if (resetToBuiltIn) {
			ThemeLoader.resetToBuiltIn();
		}
	}

}
