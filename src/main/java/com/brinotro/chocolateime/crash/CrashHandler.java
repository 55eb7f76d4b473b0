/*
 * Process-wide uncaught-exception handler for the input method. init() must run first: it stores
 * the app context and the LatinIME, builds the dialog, and installs this singleton as the default
 * handler while keeping the previous one. On a crash, depending on
 * LatinIME.useSystemCrashHandler(), it either hands the crash to that previous handler or starts a
 * CrashReportThread. That thread calls trimLogFiles, saveCrashLog and showDialog here and reads
 * reportText, which is shared state between them.
 */
package com.brinotro.chocolateime.crash;

import android.content.Context;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Created lazily by getInstance() without synchronisation, and reused for the life of the
	 * process.
	 */
	private static CrashHandler instance;
	/**
	 * 系统默认异常处理器
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	private LatinIME ime;
	public static final String CRASH_FILE_SUFFIX = ".crash";
	/**
	 * Crash files live in an ErrorLog folder under the public storage path; errorLogPath adds the
	 * trailing separator.
	 */
	public static final String ERROR_LOG_DIR_NAME = StoragePaths.getPublicStoragePath() + "ErrorLog";
	public static final String errorLogPath = ERROR_LOG_DIR_NAME + File.separator;
	public static final String TAG = CrashHandler.class.getSimpleName();
	CustomDialog dialog;
	/**
	 * Header plus stack trace from the latest saveCrashLog call; CrashReportThread reads it after
	 * saving.
	 */
	String reportText = "";
	
	private CrashHandler() {}
	
	public static CrashHandler getInstance() {
        if (instance == null) {
        	instance = new CrashHandler();
        }
        return instance;
    }
	
	public void init(LatinIME ime) {
        this.context = ChocolateIME.appContext;
        this.ime = ime;
        dialog = new CustomDialog(context);
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

	@Override
	public void uncaughtException(Thread p1, Throwable p2) {
		// A report thread starts only when the system handler is not requested, a previous handler
		// exists, and the throwable is non-null. If the system handler is requested, it gets the
		// crash; any other case (no previous handler, or a null throwable) kills the process at
		// once.
		if(!LatinIME.useSystemCrashHandler()&&defaultHandler!=null&&p2!=null){
			new CrashReportThread(this, p2).start();
		} else if (LatinIME.useSystemCrashHandler()) {
			defaultHandler.uncaughtException(p1, p2);
		}
		else {
			killProcess();
		}
    }

	final void killProcess() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * Prints e's trace, then each cause's own trace in turn. For A caused by B, the text is A's
	 * trace (which already lists B under "Caused by"), followed by B's trace.
	 */
	String stackTraceToString(Throwable e) {
		StringWriter errors = new StringWriter();
		PrintWriter pw = new PrintWriter(errors);
		e.printStackTrace(pw);
		while ((e = e.getCause()) != null) {
		 e.printStackTrace(pw);
		}
		String stackTrace = errors.toString();
		pw.close();
		return stackTrace;
	}
	
	/**
	 * The file name comes from a yyyy-MM-dd-HH-mm-ss stamp plus .crash, so two crashes within the
	 * same second write to the same file, and FileWriter overwrites the earlier one.
	 */
	final void saveCrashLog(Throwable ex) {
		FileWriter writer = null;
		PrintWriter printer = null;
		StringWriter errors = new StringWriter();
		PrintWriter pw = new PrintWriter(errors);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		String stackTrace = errors.toString();
		pw.close();
		SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date now = new Date(System.currentTimeMillis());
		final String timestamp = dateF.format(now);
		final String fullName = "crash-" + timestamp + CRASH_FILE_SUFFIX;
		File dir = new File(errorLogPath);
		// The results of mkdirs and createNewFile are ignored; if either fails, the FileWriter
		// below throws and the catch leaves reportText as it was.
		if(!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir.getAbsoluteFile(), fullName);
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			};
		}
		try {
			writer = new FileWriter(file);
			printer = new PrintWriter(writer);
			// reportText is set before the write, so it holds the header and trace even if writing
			// fails; write errors and OutOfMemoryError are swallowed so the report thread can go
			// on.
			reportText = "输入法名称："+context.getResources().getString(R.string.english_ime_name)+"\n"
			+"; 输入法版本："+UiUtils.getAppVersionString()+"\n"
			+";设备型号 : " + UiUtils.getDeviceModel()+"\n"
            +";android版本号 : " + UiUtils.getAndroidVersionName(UiUtils.getSdkVersion(), true)+"\n"
			+"; 错误发生时间 : " + timestamp+"\n\n" + stackTrace;
            printer.write(reportText);
            printer.println();
		} catch (Exception ef) {
		} catch (OutOfMemoryError e) {
		} finally {
		     try {
		          if (writer != null) {
		               writer.close();
		          }
		          if (printer != null) {
		               printer.close();
		          }
		     } catch (IOException e) {
		    	 e.printStackTrace();
		     }
		}
    }
	
	/**
	 * Deletes the one file with the oldest lastModified time, but only when the folder has three
	 * or more entries; it runs before saveCrashLog, so each crash removes at most one old file.
	 * Example: modified times 5, 2, 9 give oldFilePos 1, and the second file is deleted.
	 */
	final void trimLogFiles() {
		File folder = new File(errorLogPath);
		if(folder==null||folder.length()==0) {
			return;
		}
		File[] files = folder.listFiles();
		if (files == null || files.length < 3) {
			return;
		}
		long lastModifiedTime=files[0].lastModified();
		int oldFilePos = 0;
		for (int i = 0; i < files.length; i++) {
			if (lastModifiedTime > files[i].lastModified()) {
				lastModifiedTime = files[i].lastModified();
				oldFilePos = i;
			}
		}
		files[oldFilePos].delete();
	}
	
	/**
	 * When isError is true, the positive button sends the trace through CrashReportListener; when
	 * false, the trace goes into the message area with a dismiss button. Both modes share the exit
	 * button, and the window is typed as an attached dialog bound to the IME's input window token.
	 */
	public void showDialog(String stackTrace, boolean isError) {
		if (isError) {
			dialog.setMessage(context.getResources()
					.getString(R.string.error_log_message, context.getResources().getString(R.string.english_ime_name)));
			dialog.setIconRes(R.drawable.ic_catch_error);
			dialog.setPositiveButton(R.string.error_log_report,
					new CrashReportListener(this, stackTrace));
		} else {
			dialog.setMessage(context.getResources().getString(R.string.error_log_feedback));
			dialog.showMessage(stackTrace);
			dialog.setIconRes(R.drawable.wh);
			dialog.setPositiveButton("", new CrashDismissListener(this), 8);
		}
		
		dialog.setNegativeButton(R.string.ok, new CrashExitListener(this));
		dialog.setBodyVisible(isError);
		if(ime == null || ime.getInputWindowToken() == null) {
			killProcess();
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = ime.getInputWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}
	
}
