/*
 * Application subclass that builds process-wide state at startup and exposes it through static
 * fields and helpers. onCreate stores the application context, stops early in a process whose name
 * differs from the package name, and otherwise runs version-upgrade migrations, measures the
 * screen, loads fonts and the theme, checks the signature, copies dictionary assets into private
 * storage and registers push. The static helpers for crash reporting, IME status, toasts and APK
 * install read appContext, so they need onCreate to have run. The typeface getters resolve named
 * fonts through one FontManager and fall back to default fonts.
 */
package com.brinotro.chocolateime;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.http.ClientSourceProvider;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.update.PushManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Calendar;
import java.util.List;

public class ChocolateIME extends Application {
	private FontManager fontManager;
	public ThemeManager keyboardSettings;
	/**
	 * Set at the start of onCreate; the static helpers below dereference it, so calling them
	 * before the application is created fails.
	 */
	public static Context appContext = null;
	public static LayoutInflater layoutInflater = null;
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static int densityDpi = 0;
    public static Handler handler = new Handler(); 
	public static String syncLock = "lock";
	private boolean signatureValid;
	public static final String STAT_FORMAT = "%1$s;%2$s;%3$s;%4$s";
	/**
	 * Time of the last OutOfMemoryError that was sent; reportException compares it with
	 * OOM_REPORT_INTERVAL_MS to drop repeats.
	 */
	private static long lastOomReportTime = 0;
	public static String updateWordsPath;
	private static final long OOM_REPORT_INTERVAL_MS = 10 * 1000L;

	/**
	 * Cleared when a dictionary asset cannot be opened; after that, loadDictionaries copies
	 * nothing more for the life of the process.
	 */
	private static boolean dictionariesReady = true;
	private static boolean invalidProcess = false;
	/**
	 * Set by handleUpgrade when the stored version code differs and cleared later in onCreate;
	 * copyAssetToFile replaces existing dictionary files only while it is true.
	 */
	private static boolean upgraded = false;
	
    private LatinIME currentIme;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();

		FileLogger.ensureLogDir();

		{
			// Finds this process in the running-process list by pid. If its name is not the
			// package name, the process is marked invalid and all later setup is skipped; callers
			// can check isProcessInvalid.
			ActivityManager manager = (ActivityManager) appContext
					.getSystemService(ACTIVITY_SERVICE);
			if (null != manager) {
				List<RunningAppProcessInfo> l = manager
						.getRunningAppProcesses();
				if (null != l) {
					int pid = android.os.Process.myPid();
					for (RunningAppProcessInfo rap : l) {
						if (rap.pid == pid) {
							if (!appContext.getPackageName().equalsIgnoreCase(rap.processName)) {
								invalidProcess = true;
								return;
							}
							break;
						}
					}
				}
			}
		}

		updateWordsPath = appContext.getFilesDir().toString()
				+ "/update_words.bin";
		File f = new File(appContext.getFilesDir().toString());
		if (f.exists()) {
			f.mkdir();
		}

		layoutInflater = (LayoutInflater) LayoutInflater.from(this);

		DownloadManager.cacheDir = "emoji14";
		
		// 处理版本升级
		handleUpgrade();
		// load screen size metrics
		loadScreenMetrics();
		
		fontManager = FontManager.load(this);
		keyboardSettings = new ThemeManager(appContext);
		keyboardSettings.applyTheme(true);
		// A current index is chosen only when at least one font loaded, which getCurrentTypeface
		// relies on before it reads the current font.
		if (fontManager.getFontCount() > 0) {
			fontManager.setCurrentIndex(0);
		}
		
		signatureValid = verifySignature();
		// 内置主题
		com.brinotro.chocolateime.theme.ThemeManager.insertBuiltInThemes(appContext);
		// 拷贝dat到私有目录
		loadDictionaries(true);
		// loadDictionaries(true) ran just above while upgraded was still set, so after an upgrade
		// the old dictionary copies were replaced. The flag is cleared next, so later forced loads
		// keep the existing files.
		UiUtils.EmojiFileObserver.syncEmojiFiles();
		// 清掉升级标记
		upgraded = false;
		
		HotwordUpdateActivity.initWordsEngineTime();	
		PushManager.getInstance(appContext).registerPush();
		// The browsers that search results and links open in.
		SearchUtils.loadBrowsers();
		
		// Library logging is switched on only for DBG and ALPHA builds.
		Log.LOG = AppConfig.buildType == AppConfig.BuildType.DBG || AppConfig.buildType == AppConfig.BuildType.ALPHA;				
	}
	 
	public static boolean isProcessInvalid() {
		return invalidProcess;
	}
	
	public LatinIME getLatinIME() {
		return currentIme;
	}
	
	public void setIme(LatinIME ime) {
		currentIme = ime;
	}
	
	
	public boolean isSignatureValid() {
		return signatureValid;
	}

	/**
	 * 在尝试加载大字库前, 先判断是否有足够的内存
	 * 
	 * @param context
	 * @return true, 如果 total memory > 400m
	 */
	private boolean hasEnoughMemory(Context context) {
		// True only on ICS or later, with more than 400 << 20 bytes (419,430,400) of total memory
		// and both screen dimensions at least 480 pixels. Before loadScreenMetrics runs the
		// dimensions are 0, so the result is false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// do not use large library on system below ICS
			return false;
		}
		
		long totalMem = UiUtils.getTotalMemory(this);
		return totalMem > 400 << 20 && screenHeight >= 480
				&& screenWidth >= 480;
	}

	public Typeface getTypefaceFor(boolean ch) {
		return getTypefaceOrDefault(ch, false);
	}

	
	public Typeface getTypefaceOrDefault(boolean ch, boolean forceFont) {
		// forceFont overrides the geek-mode choice of system font. Chinese text gets the custom
		// keyboard font and other text default_font.ttf; otherwise Typeface.DEFAULT is used.
		if (ch) {
			if (!GeekActivity.GeekModeConfig.isSystemFontCn() || forceFont) {
				return fontManager.getFontByName("default_custom_keyboard_ch_font.ttf");
			}
		} else if (!GeekActivity.GeekModeConfig.isSystemFontEn() || forceFont) {
			return fontManager.getFontByName("default_font.ttf");
		}
		return Typeface.DEFAULT;
	}
	
	public Typeface getCustomTypeface(boolean ch, boolean forceFont, boolean isCandidateFont) {
		// The theme slot is picked by isCandidateFont, not by ch: candidate text reads the Chinese
		// slot and all other text the English slot. ch matters only in the fallback when the slot
		// holds no font.
		String theFontName = isCandidateFont ? "custom_theme_font_ch" : "custom_theme_font_en";
		Typeface theFont = fontManager.getFontByName(theFontName);
		if (null == theFont) {
			return getTypefaceOrDefault(ch, forceFont);
		} else {
			return theFont;
		}
	}
	
	public void setCustomFontName(String fontName){
		fontManager.putFontFromFile("custom_theme_font_ch", fontName);
		fontManager.putFontFromFile("custom_theme_font_en", fontName);
	}
	
	public void setCustomFonts(String chFontName, String enFontName){
		fontManager.putFontFromFile("custom_theme_font_ch", chFontName);
		fontManager.putFontFromFile("custom_theme_font_en", enFontName);
	}
	
	public void setCustomFont(Typeface tf){
		fontManager.putFont("custom_theme_font_en", tf);
		fontManager.putFontFromFile("custom_theme_font_ch", "");
	}
		
	public Typeface getPresetTypeface(int index){
		// Index 2, for example, looks up custom_preset_font_2.ttf; if no font is registered under
		// that name, default_font.ttf is returned instead.
		String fontName = String.format("custom_preset_font_%d.ttf", index);
		Typeface presetTypeface = fontManager.getFontByName(fontName);
		if (presetTypeface == null)
			presetTypeface = fontManager.getFontByName("default_font.ttf");
		return presetTypeface;
	}
	
	public Typeface getDefaultTypeface() {
		return Typeface.DEFAULT;
	}

	public Typeface getSystemExtensionTypeface() {
		return fontManager.getFontByName("system_extension_font.ttf");
	}

	/** 
	 * 作为所有键盘字体的默认字体，不参与用户字体设置
	 * */
    public Typeface getDefaultKeyboardTypeface() {
        return getTypefaceFor(false);
    }

	public Typeface getTutorialTypeface() {
		return fontManager.getFontByName("tutorial_font.ttf");
	}
	
	public Typeface getCurrentTypeface(boolean ch, final boolean forKeyboard) {
		// With no fonts loaded this returns Typeface.DEFAULT. Otherwise Chinese text reads the
		// font at the current index and other text FontManager's current font.
		if (fontManager.getFontCount() > 0) {
			Typeface tf = null;
			if (ch) {
				final int index = fontManager.getCurrentIndex();
				tf = fontManager.getFont(index);
			} else {
				tf = fontManager.getCurrentFont();
			}
			return tf;
		} else {
			return Typeface.DEFAULT;
		}
	}

	public static void loadDictionaries(boolean forceCopy) {
		// Short-circuit order: the third asset is tried only when the first two succeed. Nothing
		// is copied once an earlier asset could not be opened.
		if (dictionariesReady && copyAssetToFile(forceCopy, "dict_pinyin.dat")
				&& copyAssetToFile(forceCopy, "py_gbk_level1_96k_digit.le")) {
			copyAssetToFile(forceCopy, "ndb_han_1070.le");
		}
	}
	
	private static boolean copyAssetToFile(boolean forceCopy, String file) {
			
		// An existing file counts as success and is kept, unless forceCopy is set during an
		// upgrade; then it is deleted and copied again from assets/dat.
		boolean ret = true;
		try {
			String dictFile = appContext.getFilesDir().toString()
					+ File.separator + file;
			File f = new File(dictFile);
			if (f.exists()) {
				// 如果文件存在，升级版本的情况下（前一版本） 删除原来的文件，重新拷贝本版本。
				if(forceCopy && upgraded) {
					f.delete();					
				} else 
					return ret;
			}

			InputStream is = null;
			try {
				is = appContext.getAssets().open("dat" + File.separator + file);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// A missing asset also clears dictionariesReady, which stops every later
			// loadDictionaries call. Other exceptions only make this call return false.
			if (null == is) {
				dictionariesReady = false;
				ret = false;
			} else {
				OutputStream os = null;
				try {
					os = new FileOutputStream(f);
					FileUtils.copyStream(is, os);
				} finally {
					// The closes are nested so the output stream is closed even if closing the
					// input stream throws.
					try {
						is.close();
					} finally {
						if (null != os) {
							os.close();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public synchronized static void reportException(Throwable e) {
		// Both overloads are synchronized on the class, which guards lastOomReportTime.
		reportException(e, null);
	}
	
	public synchronized static void reportException(Throwable e , URI uri) {		
		// Nothing is sent in debug builds or when crash reporting is disabled, and any failure
		// while sending is swallowed.
		if (!LatinIME.isDebugBuild() && !AppConfig.crashReportDisabled) {
			try {
				if (e instanceof OutOfMemoryError) {
					long now = Calendar.getInstance().getTimeInMillis();
					// OutOfMemoryError reports are throttled: after one is sent at t = 0 ms,
					// another at 9,999 ms is dropped, while one at 10,000 ms is sent and becomes
					// the new baseline.
					if (now - lastOomReportTime < OOM_REPORT_INTERVAL_MS) {
						return;
					} else {
						lastOomReportTime = now;
					}
				}
				if (e instanceof SystemException){
					SystemException sysException = (SystemException) e;
					// A SystemException that is not reportable is dropped before any message is
					// built.
					if (!sysException.isReportable())
						return;						
				}
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				pw.flush();
				pw.close();
				String msg = sw.getBuffer().toString();
				// The message is the APN line, a newline and the full stack trace. ",url = " and
				// the URI are appended only when the URI is non-null and non-empty.
				if (uri != null && uri.toString().length() > 0){
					MobclickAgent.reportError(appContext, getNetworkInfo() + '\n' + msg + ",url = " + uri.toString());
				}
				else  
					MobclickAgent.reportError(appContext, getNetworkInfo() + '\n' + msg);
			} catch (Exception e2) {
			}
		}
	}

	public synchronized static void reportMessage(String msg) {
		// Same gating as reportException, and a null message is ignored.
		if (null != msg && !LatinIME.isDebugBuild() && !AppConfig.crashReportDisabled) {
			try {
				MobclickAgent.reportError(appContext, msg);
			} catch (Exception e) {
			}
		}
	}

	private static String getNetworkInfo() {
		String networkInfo = "";
		String apn = ClientSourceProvider.getInstance().getApnName();
		networkInfo += "APN: " + apn;
		return networkInfo;
	}

	/**
	 * 判断是否设置为当前默认输入法
	 * 
	 * @return
	 */
	public static boolean isImeSelected() {
		String method;
		// A null appContext or content resolver ends in the NullPointerException catch, so the
		// method reports false.
		try {
			method = Settings.Secure.getString(appContext.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
		} catch (NullPointerException e) {
			e.printStackTrace();
			method = null;
		}
		// 如果当前输入法不为null，判断当前输入法是否为本应用
		if (method != null) {
			// The setting holds a component such as "pkg/.Service". Only the part before the first
			// slash, "pkg", is compared with this app's package name.
			String[] m = method.split("/");
			if (m != null && m.length > 0)
				method = m[0];
			return method.equals(appContext.getPackageName());
		} else {
			return false;
		}
	}

	/**
	 * 判断输入法是否开启
	 * 
	 * @return
	 */
	public static boolean isImeEnabled() {
		// 首先判断输入法是否开启
		InputMethodManager imm = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each enabled method's id is cut at the first "/" and the package part compared with this
		// app's; the first match returns true.
		List<InputMethodInfo> inputmethods = imm.getEnabledInputMethodList();
		if (inputmethods != null) {
			for (int i = 0; i < inputmethods.size(); i++) {
				InputMethodInfo inputmethod = inputmethods.get(i);
				String inputMethodPackage = appContext.getPackageName();
				String id = inputmethod.getId().split("/")[0];
				if (inputmethod != null && id.equals(inputMethodPackage)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean checkByteOrder() {
		int x = (byte) 0x12345678;
		return x == 0x12;
	}

	public static void showToast(String str) {
		UiUtils.showToastBottom(appContext, str, Toast.LENGTH_LONG);
	}

	public synchronized static void showToast(int resource) {
		UiUtils.showToastBottom(appContext, appContext.getString(resource), Toast.LENGTH_LONG);
	}

	public static String getApkVersion(String apkfile) {
		// "0" is returned for a null path, an archive the package manager cannot parse, or any
		// exception.
		String ret = "0";
		if (null != apkfile) {
			try {
				PackageInfo pi = appContext.getPackageManager()
						.getPackageArchiveInfo(apkfile,
								PackageManager.GET_ACTIVITIES);
				if (null != pi) {
					ret = pi.versionName;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static String getAppVersionName() {
		// Any lookup failure leaves the "0" default.
		String appVersion = "0";
		String packageName = appContext.getPackageName();
		try {
			appVersion = appContext.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
		} catch (Exception ex) {
		}
		return appVersion;
	}

	/**
	 * Set the specified file to be set to 755 mode on the current device
	 * 
	 * @param fileName
	 *            the specified filename
	 * @return return flag if everything is ok.
	 */
	public static boolean makeExecutable(String fileName) {
		// rt.exec only launches chmod and does not wait for it. false means the command could not
		// be started; true does not confirm that the mode changed.
		boolean flag = true;
		String[] cmd = { "chmod", "755", fileName };
		Runtime rt = Runtime.getRuntime();

		try {
			rt.exec(cmd);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static void installApk(final String fileName) {
		int counter = 0;

		// A failed launch is retried until counter reaches 10, so chmod is tried at most 11 times.
		// The installer is then opened whatever the outcome.
		while (!makeExecutable(fileName)) {
			if (counter >= 10) {
				break;
			}
			counter++;
		}

		Uri uri = Uri.fromFile(new File(fileName));
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // open in new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK, added above, is needed because the activity is started from the
		// application context rather than an activity.
		appContext.startActivity(intent);
	}

	public static boolean isGpsEnabled() {
		// A missing location service or any other exception leaves false.
		boolean ret = false;
		try {
			LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

			ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		return ret;
	}

	public static boolean isNetworkLocationEnabled() {
		boolean ret = false;
		try {
			LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

			ret = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		return ret;
	}

	public static void loadScreenMetrics() {
		// Before HONEYCOMB_MR2 getMetrics is used. From there getRealMetrics is called by
		// reflection, giving the full display size including system bars. On any exception the
		// fields keep their previous values, 0 at startup, which hasEnoughMemory and isPortrait
		// then see.
		try {
			int currentApiVersion = Build.VERSION.SDK_INT;
			WindowManager w = (WindowManager) appContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			if (currentApiVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
				d.getMetrics(metrics);
				screenHeight = metrics.heightPixels;
				screenWidth = metrics.widthPixels;
				densityDpi = metrics.densityDpi;
			} else if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Method m;
				m = d.getClass().getMethod("getRealMetrics",
						DisplayMetrics.class);
				m.invoke(d, metrics);
				screenHeight = metrics.heightPixels;
				screenWidth = metrics.widthPixels;
				densityDpi = metrics.densityDpi;
			}
		} catch (Exception e) {
		}
	}

	public static void broadcastAction(String action) {
		if (action != null && appContext != null)
			appContext.sendBroadcast(new Intent(action));
	}
	
	private void handleUpgrade() {
		
		// Equal version codes mean no upgrade. Otherwise every migration whose threshold is at or
		// above the previous code runs: coming from 27000 runs them all in order, coming from
		// 31400 only the 31459 and 31500 steps. The new code is stored last, so the migrations do
		// not repeat on the next start.
		int currVerCode = UiUtils.getVersionCode(this);
		int lastVerCode = AppSettings.getInt("version_code");
		
		if (currVerCode == lastVerCode) {
			upgraded = false;
		} else {
			upgraded = true;
			
			Logger.info("onAppUpgraded", "Build " + lastVerCode + " upgraded to Build " + currVerCode);
			// 同步老版本的设置项目

			// 旧版本的keyboard_theme取值需要转换为主题签名
			if (lastVerCode <= 27797) {
				if (AppSettings.containsPreference("keyboard_theme")) { 

					// Old integer values 0, 1 and 2 map to built-in theme signatures, and any
					// other value maps like 0. The old key is removed afterwards, so it is
					// converted only once.
					int oldTheme = AppSettings.getInt("keyboard_theme");					
					String newTheme;
					
					switch(oldTheme) {
					case 0:
						newTheme = "built_in_octopus";
						break;
					case 1:
						newTheme = "built_in_sogou";
						break;
					case 2:
						newTheme = "built_in_google"; 
						break;
					default:
						newTheme = "built_in_octopus";
					}
					AppSettings.setKeyboardThemeSignature(newTheme);
					AppSettings.removePreference("keyboard_theme");
				}
			}			

			// archive the error logs
			if (lastVerCode <= 30607)
				UsrExpCollector.archiveLogs();
			
			if (lastVerCode <= 31335) {
				ToolListSortStore sortStore = ToolListSortStore.getInstance();
				sortStore.normalizeToolList();
			} 
		
			if (lastVerCode <= 31459) {
				ThemeManager.migrateLegacyThemePrefs();
			} 
		
			if (lastVerCode <= 31500) {
				LatinIME.setGeekOptions(GeekActivity.GeekModeConfig.applyDefaultGeekOptions());
			} 
			
			// Resetting this stored time to 0 makes the custom-theme update check count as never
			// run.
			AppSettings.putLong("check_update_for_custom_theme", 0L);
			
			AppSettings.putInt("version_code", currVerCode);
		}
	}
	
	public static boolean isPortrait(){
		// Equal width and height count as not portrait, as do the 0 values left when metrics were
		// never loaded.
		return (ChocolateIME.screenWidth < ChocolateIME.screenHeight);
	}
	
	public static boolean verifySignature() {
		// Debug builds and one alternate package name skip the check and return true. Otherwise
		// the char strings of all signatures are joined, hashed with UiUtils.md5 and compared with
		// a fixed constant. If reading the signatures throws, the initial true is returned.
		boolean valid = true;
		try {
			if (!LatinIME.isDebugBuild() && !ChocolateIME.appContext.getPackageName().equals("com.example.imealt")) {
				StringBuilder result = new StringBuilder();
				Signature []sigs = ChocolateIME.appContext.getPackageManager().
				getPackageInfo(ChocolateIME.appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				for (Signature sign : sigs) {
					result.append(sign.toCharsString());
				}

				String validSig = "39C589F461A46848BD84410E07EC94A6";
				
				if (!validSig.equals(UiUtils.md5(result.toString()))) {
					valid = false;
				}
			}
		} catch (Exception e) {
		}
		return valid;
	}

	/** Text of the keyboard's popups and panels: the theme's font when it has one. */
	public Typeface getTypeface(boolean ch) {
		// ch picks both the theme slot and the fallback: true reads the Chinese slot, false the
		// English one.
		return getCustomTypeface(ch, false, ch);
	}

	public Typeface getTypeface() {
		return getTypeface(true);
	}

	public Typeface getTypeface(boolean ch, boolean forceFont) {
		return getCustomTypeface(ch, forceFont, ch);
	}

	public Typeface getTypeface(boolean ch, boolean forceFont, boolean isCandidateFont) {
		return getCustomTypeface(ch, forceFont, isCandidateFont);
	}

	/** A key text font by its place in the font list. */
	public Typeface getTypeface(int index) {
		// Goes through getKeyTypeface(int) to the preset font list, with default_font.ttf for an
		// unknown index.
		return getKeyTypeface(index);
	}

	public Typeface getThemeTypeface(boolean ch, boolean forceFont, boolean isCandidateFont) {
		return getCustomTypeface(ch, forceFont, isCandidateFont);
	}

	/** Key labels: a custom theme's key font when it sets one, else the default font. */
	public Typeface getKeyTypeface(boolean ch) {
		// A custom theme key font always comes from the English slot, because isCandidateFont is
		// false whatever ch is.
		return com.brinotro.chocolateime.theme2.KeyboardTheme.hasCustomKeyFont()
				? getCustomTypeface(ch, false, false) : getTypefaceFor(ch);
	}

	public Typeface getKeyTypeface(int index) {
		return getPresetTypeface(index);
	}

	/** The glyphs of the private-use area the keys and panels draw. */
	public Typeface getIconTypeface() {
		return getSystemExtensionTypeface();
	}

	public Typeface getSymbolTypeface() {
		return getIconTypeface();
	}

	public Typeface getSelectorTypeface() {
		return getIconTypeface();
	}

	public Typeface getHintTypeface() {
		return getTypefaceFor(false);
	}

	public Typeface getKeycapTypeface() {
		return getDefaultTypeface();
	}

	public Typeface getCandidateTypeface(boolean ch) {
		return getCustomTypeface(ch, false, true);
	}

	public Typeface getAppTypeface() {
		return getTutorialTypeface();
	}

}
