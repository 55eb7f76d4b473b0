package com.brinotro.chocolateime.dbentity;

import com.brinotro.chocolateime.ReleaseInfo;

// Maps enum ordinals to the case indexes used by switch statements
class ThemeSwitchMap {
	static final int[] $SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category = new int[CustomThemeEntity.Category.values().length];
	static final int[] $SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType;

	static {
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.Category.ONLINE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.Category.ASSETS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.Category.CUSTOM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$dbentity$CustomThemeEntity$Category[CustomThemeEntity.Category.DEFAULT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType = new int[ReleaseInfo.ReleaseType.values().length];
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[ReleaseInfo.ReleaseType.DBG.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[ReleaseInfo.ReleaseType.ALPHA.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[ReleaseInfo.ReleaseType.DEV.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[ReleaseInfo.ReleaseType.FML.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinotro$chocolateime$ReleaseInfo$ReleaseType[ReleaseInfo.ReleaseType.OEM.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
