package com.brinotro.chocolateime;

import android.content.res.Resources;

/**
 * Build configuration, with the values of a release build: no debug, profiling or beta switch is
 * on, and the build type opens none of the debug or engineering paths that check DBG or ALPHA.
 */
public class AppConfig {

    /**
     * DBG and ALPHA are the debug builds, DEV the development build, FML the market release and
     * OEM the release for preinstalls.
     */
    public enum BuildType {
        DBG, ALPHA, DEV, FML, OEM
    }

    public static final BuildType buildType = BuildType.FML;

    /**
     * Sent as the X-OCT-Release header, so it reads as the build type's name.
     */
    public static final BuildType release = buildType;
    public static final BuildType releaseInfo = buildType;

    public static final boolean isBeta = false;
    public static final boolean debugMode = false;
    public static final boolean DEBUG = false;
    public static final boolean profileEnabled = false;
    public static final boolean crashReportDisabled = false;
    /**
     * The delete-log item of the recovery settings is a debugging aid, hidden in a release.
     */
    public static final boolean hideDeleteLog = true;
    /**
     * When false, the voice engine is the one the user chose in the settings.
     */
    public static final boolean fixedVoiceEngine = false;

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Sizes in pixels of the vertical second menu beside the candidates and the emoji panel, and
     * the narrowest candidate item.
     */
    public static final int secondMenuWidth = (int) (60 * DENSITY);
    public static final int secondMenuHeight = (int) (45 * DENSITY);
    public static final int secondMenuItemHeight = (int) (45 * DENSITY);
    public static final int candidateMinWidth = (int) (40 * DENSITY);
}
