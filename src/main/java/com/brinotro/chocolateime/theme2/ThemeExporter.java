/*
 * Builds a custom keyboard theme package from a few user choices and makes it the selected theme.
 * ThemeExporterBuilder fills the fields of one ThemeBuilderTask, and applyTo hands that task to
 * ProtocolRunner. Its execute method clears the working folders and derives a color palette from
 * the backgrounds and text color. It writes prefs.ini and the PNG images, then theme.json and a
 * thumbnail, and zips them into an .octh archive. Last, it selects the archive in AppSettings,
 * extracts it and rebuilds KeyboardTheme, putting back the previous selection if extraction fails.
 */
package com.brinotro.chocolateime.theme2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.background.Background;
import com.brinotro.chocolateime.background.GradientBackground;
import com.brinotro.chocolateime.background.SolidBackground;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.ColorUtils;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.IniWriter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONStringer;

public class ThemeExporter implements ThemeKeys {
    
    /**
     * Passed as the second argument to ColorUtils.withAlpha for the pressed and shaded color
     * variants.
     */
    private static final int SHADE_FACTOR = 127;
    
    /**
     * Only the nested task and builder are meant to be used, so the outer class cannot be
     * instantiated.
     */
    private ThemeExporter() {
    }
    
    /**
     * The builder sets the fields below, and execute reads them once to write a whole theme; the
     * private constructor means instances come only from ThemeExporterBuilder.
     */
    public static class ThemeBuilderTask extends BroadcastTask {
        
        /**
         * Every setter writes into one task instance and returns the builder, so calls can be
         * chained in any order before build or applyTo.
         */
        public static class ThemeExporterBuilder {
            
            private ThemeBuilderTask theme;
            
            /**
             * Keyboard background and key text color are required; any setting not set later keeps
             * its Java default (0 or null), and execute exports no images for a null background.
             */
            public ThemeExporterBuilder(Background keyboardBg, int keyTextColor) {
                theme = new ThemeBuilderTask();
                this.setKeyboardBg(keyboardBg).setKeyTextColor(keyTextColor);
            }
            
            private ThemeExporterBuilder setKeyboardBg(Background bg) {
                theme.keyboardBg = bg;
                return this;
            }
            
            public ThemeExporterBuilder setBackgroundMaskColor(int backgroundMaskColor) {
                theme.backgroundMaskColor = backgroundMaskColor;
                return this;
            }
            
            private ThemeExporterBuilder setKeyTextColor(int keyTextColor) {
                theme.keyTextColor = keyTextColor;
                return this;
            }
            
            public ThemeExporterBuilder setKeyTextSize(int keyTextSize) {
                theme.keyTextSize = keyTextSize;
                return this;
            }
            
            public ThemeExporterBuilder setKeyAlpha(int keyAlpha) {
                theme.keyAlpha = keyAlpha;
                return this;
            }
            
            public ThemeExporterBuilder setKeyButtonSkin(Background bg) {
                theme.keyButtonSkin = bg;
                return this;
            }
            
            public ThemeExporterBuilder setPreviewView(View previewView) {
                theme.previewView = previewView;
                return this;
            }
            
            public ThemeExporterBuilder setPresetFontIndex(int presetFontIndex) {
                theme.presetFontIndex = presetFontIndex;
                return this;
            }
            
            /**
             * Returns the same instance the setters write to, so setter calls made after build
             * still change it.
             */
            public ThemeBuilderTask build() {
                return theme;
            }
            
            /**
             * Starts the task held by this builder without calling build; each call passes that
             * same instance to ProtocolRunner.
             */
            public void applyTo(ProtocolRunner.ResultCallback callback) {
                ProtocolRunner.start(theme, callback);
            }
        }
        
        private Background keyboardBg;
        private int backgroundMaskColor;
        private int keyTextColor;
        private int keyTextSize;
        private int keyAlpha;
        private Background keyButtonSkin;
        private View previewView;
        private int presetFontIndex;
        /**
         * No setter assigns this, so THEME_TYPE is always written as 1.
         */
        private int themeType = 1;
        /**
         * Set in execute and used twice: for the prefs flag and to invert a gradient key skin for
         * the pressed and lock images.
         */
        private boolean isLightColor;
        /**
         * Stays null until execute reaches the naming step, so getThemeName returns null before
         * then.
         */
        private String themeName;
        /**
         * Created with the info VERSION entry; execute adds the remaining sections before
         * writePrefsFile saves it.
         */
        private IniWriter prefs;
        
        /**
         * Private so tasks come only from the builder, which also sets the required fields.
         */
        private ThemeBuilderTask() {
            prefs = new IniWriter().putInt("info", "VERSION", 2);
        }
        
        private void writePrefsFile() throws IOException {
            // A null parent means the path has no directory part, and the save is refused with
            // FileNotFoundException.
            String path = CustomThemeEntity.THEME_PATH + "prefs.ini";
            File dir = new File(path).getParentFile();
            if (dir == null) {
                throw new FileNotFoundException("The parent dir of " + path
                        + " is invalid!");
            } else {
                if (!dir.exists()) {
                    // The mkdirs result is not checked; a failure shows up only when save tries to
                    // write.
                    dir.mkdirs();
                }
                prefs.save(path);
            }
            
        }
        
        @Override
        public void execute() throws Exception {
            
            // Declared outside the try so the finally block can close it whether or not the
            // capture succeeded.
            FileOutputStream fos = null;
            
            // Move a stale extract directory aside before deleting it
            File tempDir = new File(CustomThemeEntity.THEME_EXTRACT_PATH);
            if (tempDir.exists() && tempDir.isDirectory()) {
                // The current time in the name keeps this folder apart from earlier folders moved
                // aside the same way.
                File tempDirFiles = new File(CustomThemeEntity.THEME_EXTERNAL_PATH + "files_"
                        + System.currentTimeMillis());
                tempDir.renameTo(tempDirFiles);
                UiUtils.deleteRecursively(tempDirFiles);
            }
            // Clears THEME_PATH so no image or prefs file from an earlier export is copied into
            // the new package.
            UiUtils.deleteRecursively(new File(CustomThemeEntity.THEME_PATH));
            
            // Recreated after the cleanup because theme.json and the thumbnail are written here
            // later.
            StoragePaths.ensureDirExists(CustomThemeEntity.THEME_EXTRACT_PATH);
            
            // One color is taken from each background, and every other color is derived from these
            // two and keyTextColor; the key color also gets keyAlpha applied.
            int bgColor = ColorUtils.getCenterColor(keyboardBg);
            int colorKeyBg = ColorUtils.getCenterColor(keyButtonSkin);
            colorKeyBg = ColorUtils.withAlpha(colorKeyBg, keyAlpha);
            int colorKeyTest = keyTextColor;
            // Each derived color, and the inversion of a gradient skin, depends on this comparison
            // of the text color with the keyboard color.
            isLightColor = ColorUtils.isNotBrighterThan(colorKeyTest, bgColor);
            int colorKeyTextPressed = ColorUtils.withAlpha(colorKeyTest, SHADE_FACTOR);
            int suggPressedColor = ColorUtils.withAlpha(bgColor, SHADE_FACTOR);
            // Both names hold the same value; only sugPressedColor is written below.
            int sugPressedColor = suggPressedColor;
            int colorOtherInner = ColorUtils.shiftBrightness(colorKeyTest, isLightColor);
            int colorOtherOuter = ColorUtils.shiftBrightness(bgColor, !isLightColor);
            // Mixes the text color with the alpha-adjusted key color; it is used for the toggled
            // and digit sub-text colors.
            int colorTopTest = ColorUtils.mixColors(colorKeyTest, colorKeyBg);
            
            // Puts every derived color into its own section; colorOtherOuter alone fills four
            // entries, one of them with SHADE_FACTOR applied.
            prefs.putBoolean("config", "IS_LIGHT_COLOR", isLightColor)
                    .putInt("config", "THEME_TYPE", themeType)
                    .putInt("config", "PRESET_FONT_INDEX", presetFontIndex)
                    .putInt("keyboard", "KEY_ALPHA", keyAlpha)
                    .putColor("keyboard", "BACKGROUND_MASK_COLOR",
                            backgroundMaskColor)
                    .putColor("candidate", "CANDIDATE_TEXT_PRESSED_COLOR",
                            colorKeyTextPressed)
                    .putColor("candidate",
                            "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR", colorOtherInner)
                    .putColor("candidate", "CANDIDATE_SUGGESTION_DIVIDER",
                            Color.TRANSPARENT)
                    .putColor("candidate", "CANDIDATE_SUGGESTION_PRESSED_COLOR",
                            sugPressedColor)
                    .putColor("candidate", "CANDIDATE_RIGHT_REGION_BG",
                            colorOtherOuter)
                    .putColor("candidate", "CANDIDATE_BOTTOM_REGION_BG",
                            colorOtherOuter)
                    .putColor("candidate", "CANDIDATE_BOTTOM_REGION_PRESSED",
                            ColorUtils.withAlpha(colorOtherOuter, SHADE_FACTOR))
                    .putInt("keyboard", "KEY_TEXT_SIZE", keyTextSize)
                    .putColor("keyboard", "KEY_TEXT_COLOR", colorKeyTest)
                    .putColor("keyboard", "KEY_TEXT_COLOR_PRESSED",
                            colorKeyTextPressed)
                    .putColor("keyboard", "KEYBOARD_GO_BACK", colorKeyTest)
                    .putColor("keyboard", "KEY_TEXT_COLOR_ON",
                            ColorUtils.shiftBrightness(colorTopTest, isLightColor))
                    .putColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_ON",
                            colorTopTest)
                    .putColor("keyboard", "KEY_DIGIT_MODE_SUB_TEXT_COLOR",
                            colorTopTest)
                    .putColor("candidate", "CANDIDATE_CLOSE_ICON", colorKeyTest)
                    .putColor("inputtype", "INPUT_TYPE_ITEM_COLOR_NORMAL",
                            colorKeyTextPressed)
                    .putColor("inputtype", "INPUT_TYPE_ITEM_COLOR_SELECTED",
                            colorKeyTest)
                    .putColor("topcontainer",
                            "TOP_CONTAINER_BUTTON_NORMAL_COLOR", colorKeyTest)
                    .putColor("topcontainer",
                            "TOP_CONTAINER_BUTTON_SELECTED_COLOR", colorKeyTest)
                    .putColor("cloudword", "CLOUD_POPUP_TOP_BG", bgColor)
                    .putColor("cloudword", "CLOUD_POPUP_CONTENT_BG", colorOtherOuter)
                    .putColor("dialog", "DIALOG_BACKGROUND", bgColor)
                    .putColor("dialog", "DIALOG_MESSAGE_COLOR", colorKeyTest);
            
            // Saved before any image export, so prefs.ini already exists even if an export below
            // throws.
            writePrefsFile();
            
            if (keyboardBg != null) {
                keyboardBg.exportPng(CustomThemeEntity.THEME_PATH, "keyboard_bg");
            }
            
            if (keyButtonSkin != null) {
                
                // The normal-state images and vert_candidate_bg are exported before the skin is
                // changed below, so they show the skin as it was passed in.
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH, "btn_keyboard_key_normal");
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_keyboard_function_key_normal");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_key_normal");
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_function_key_normal");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH, "vert_candidate_bg");
                
                // Pressed and locked states use an adjusted variant of the key skin
                if (keyButtonSkin instanceof GradientBackground) {
                    ((GradientBackground) keyButtonSkin).setInverted(isLightColor);
                    ((GradientBackground) keyButtonSkin).setAlpha(keyAlpha);
                }
                // For a non-gradient skin nothing was changed, so the pressed and lock images are
                // the same as the normal ones.
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH, "btn_keyboard_key_pressed");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH, "btn_keyboard_key_lock");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_key_pressed");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_key_lock");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_keyboard_function_key_pressed");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_keyboard_function_key_lock");
                
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_function_key_pressed");
                keyButtonSkin.exportPng(CustomThemeEntity.THEME_PATH,
                        "btn_qwerty_keyboard_function_key_lock");
            }
            
            // All four argb components are zero, giving a fully transparent image for the three
            // candidate backgrounds.
            SolidBackground transparent = new SolidBackground(Color.argb(0, 0, 0, 0));
            transparent.exportPng(CustomThemeEntity.THEME_PATH, "candidate_view_background");
            transparent.exportPng(CustomThemeEntity.THEME_PATH,
                    "candidate_view_background_for_shown_in_page");
            transparent.exportPng(CustomThemeEntity.THEME_PATH, "suggestion_background");
            
            ThemeLoader loader = new ThemeLoader(ChocolateIME.appContext);
            loader.loadTheme(false, true);
            
            // The copied folder is later added to the archive as one directory entry.
            FileUtils.copyDirectory(CustomThemeEntity.THEME_PATH,
                    CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR);
            
            String thumbPath = CustomThemeEntity.THEME_EXTRACT_PATH + "thumb.png";
            String jsonPath = CustomThemeEntity.THEME_EXTRACT_PATH + "theme.json";
            long crtTime = System.currentTimeMillis();
            // With crtTime 123456 the name is "CustomTheme_123456"; this string is the JSON
            // signature, the archive file name and the value stored in AppSettings.
            themeName = "CustomTheme_" + crtTime;
            // crt_ms uses the same crtTime as the name, so the two always agree.
            String content0 = new JSONStringer().object().key("name").value("").key("signature")
                    .value(themeName).key("version").value(6L).key("crt_ms")
                    .value(crtTime).endObject().toString();
            FileWriter fw = null;
            // A write error is rethrown unchanged and ends execute; the finally block still closes
            // the writer.
            try {
                fw = new FileWriter(jsonPath);
                fw.write(content0);
            } catch (IOException e) {
                throw e;
            } finally {
                IoUtils.closeQuietly(fw);
            }
            
            try {
                // Any exception from capturing or compressing is caught and ignored, so a missing
                // thumbnail never stops the export.
                Bitmap previewBitmap = UiUtils.captureScaledViewBitmap(previewView, 540, 307);
                // The stream is opened only when capture returns a bitmap, so no empty thumb file
                // is packed.
                if (previewBitmap != null) {
                    fos = new FileOutputStream(thumbPath);
                    previewBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    // The bitmap is recycled only after compress has written it to the stream.
                    previewBitmap.recycle();
                }
            } catch (Exception e) {
                
            } finally {
                IoUtils.closeQuietly(fos);
            }
            // Package thumbnail, metadata and resources into the theme archive
            List<File> files = new ArrayList<File>();
            // The thumbnail and theme.json go into the archive only if their files exist; the
            // resource folder is always added.
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                files.add(thumbFile);
            }
            File jsonFile = new File(jsonPath);
            if (jsonFile.exists()) {
                files.add(jsonFile);
            }
            files.add(new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR));
            
            StoragePaths.ensureDirExists(CustomThemeEntity.THEME_CUSTOM_PKG_DIR);
            // The archive is named after themeName, and extractCustomPkg is later called with that
            // same name.
            String archivePath = CustomThemeEntity.THEME_CUSTOM_PKG_DIR + themeName
                    + ".octh";
            ZipUtils.zipFiles(files, new File(archivePath));
            
            // Selects the new theme before its package is extracted below, so extraction gives
            // the selected theme its apply time.
            String previousTheme = AppSettings.getKeyboardThemeSignature();
            // Falls back to 0 when no apply time was stored, and that 0 is restored if extraction
            // fails.
            long previousTime = AppSettings.getLong(AppSettings.keyboardThemeTime, 0L);
            AppSettings.setKeyboardTheme(themeName, System.currentTimeMillis());
            
            // Runs before extraction, so a later extraction failure does not undo it; only the
            // theme selection is restored.
            GeekActivity.GeekModeConfig.resetGeekOptions(true);
            // Extraction errors put the previous theme back and stop execute; the archive
            // remains.
            try {
                CustomThemeEntity.extractCustomPkg(themeName);
            } catch (Throwable e) {
                // Any Throwable, including Errors, is wrapped in an Exception so it fits the
                // throws clause of execute.
                e.printStackTrace();
                AppSettings.setKeyboardTheme(previousTheme, previousTime);
                throw new Exception(e);
            }
            // The keyboard draws with the new theme.
            KeyboardTheme.create(ChocolateIME.appContext, true);
            
        }
        
        /**
         * Returns the name from the most recent execute, or null if execute has not yet reached
         * the naming step.
         */
        public String getThemeName() {
            return themeName;
        }
        
    }
}
