/*
 * Static lookup tables indexed by enum ordinal, filled once when the class is loaded.
 */
package com.brinotro.chocolateime.dbentity;

import com.brinotro.chocolateime.AppConfig;

// Maps enum ordinals to the case indexes used by switch statements
class ThemeSwitchMap {
	/**
	 * Sized and indexed by ThemeSource ordinals, despite the Category in its name; ONLINE, ASSETS,
	 * CUSTOM and DEFAULT map to 1 to 4, and any other constant stays 0.
	 */
	static final int[] $SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category = new int[CustomThemeEntity.ThemeSource.values().length];
	static final int[] $SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType;

	static {
		// Each entry sits in its own try, so a constant missing at run time, which raises
		// NoSuchFieldError, leaves just that slot at 0 and does not stop class initialization.
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.ThemeSource.ONLINE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.ThemeSource.ASSETS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.ThemeSource.CUSTOM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.ThemeSource.DEFAULT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// Indexed by AppConfig.BuildType ordinals: DBG, ALPHA, DEV, FML and OEM map to 1 to 5, and
		// other constants stay 0.
		$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType = new int[AppConfig.BuildType.values().length];
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[AppConfig.BuildType.DBG.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[AppConfig.BuildType.ALPHA.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[AppConfig.BuildType.DEV.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[AppConfig.BuildType.FML.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[AppConfig.BuildType.OEM.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
