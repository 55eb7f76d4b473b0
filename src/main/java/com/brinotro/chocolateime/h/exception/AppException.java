/*
 * Defines the application's numeric error codes and a RuntimeException that carries one of them
 * together with a user-facing message and a reportable flag. Some constructors take the message
 * from the caller. Others load the generic error string from ChocolateIME.appContext resources, so
 * that context must be set before they are used. errorMessage is separate from the Throwable
 * message: setErrorMessage changes only what getErrorMessage returns. HttpException,
 * PointsException and DefaultException build on this class by choosing codes and replacing the
 * message.
 */
package com.brinotro.chocolateime.h.exception;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

/**
 * 应用程序自定义异常，直接继承自RuntimeException
 */
public class AppException extends RuntimeException {

	/** 未知错误，兜底异常 */
	public static final int ERROR_CODE_50000 = 50000;
	public static final int ERROR_CODE_120000 = 120000;
	/** 网络异常 */
	public static final int ERROR_CODE_10000 = 10000;
	public static final int ERROR_CODE_20000 = 20000;
	/** 客户端内部异常 */
	public static final int ERROR_CODE_30000 = 30000;
	public static final int ERROR_CODE_40000 = 40000;
	public static final int ERROR_CODE_60000 = 60000;
	public static final int ERROR_CODE_70000 = 70000;
	public static final int ERROR_CODE_80000 = 80000;
	public static final int ERROR_CODE_90000 = 90000;
	public static final int ERROR_CODE_90001 = 90001;
	public static final int ERROR_CODE_100000 = 100000;
	/** 上传云词定位无效 */
	public static final int ERROR_CODE_200000 = 200000;
	public static final int ERROR_CODE_300000 = 300000;
	public static final int ERROR_CODE_400000 = 400000;
	public static final int ERROR_CODE_500000 = 500000;
	public static final int ERROR_CODE_600000 = 600000;
	
	public static final int ERROR_CODE_20002 = 20002;
	public static final int ERROR_CODE_20003 = 20003;
	public static final int ERROR_CODE_20004 = 20004;
	public static final int ERROR_CODE_20005 = 20005;
	public static final int ERROR_CODE_20008 = 20008;

	public static final int ERROR_CODE_10001 = 10001;
	public static final int ERROR_CODE_10002 = 10002;
	public static final int ERROR_CODE_10003 = 10003;
	public static final int ERROR_CODE_20009 = 20009;
	public static final int ERROR_CODE_20010 = 20010;
	public static final int ERROR_CODE_20011 = 20011;
	public static final int ERROR_CODE_20012 = 20012;
	public static final int ERROR_CODE_20013 = 20013;
	public static final int ERROR_CODE_20014 = 20014;
	public static final int ERROR_CODE_19999 = 19999;
	/**
	 * These equal the standard HTTP status codes; HttpException maps each one to a message string.
	 */
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_SIZE_EXCEEDED = 413;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;

    public static final int ERROR_CODE_10004 = 10004;
    public static final int ERROR_CODE_10005 = 10005;
    public static final int ERROR_CODE_10006 = 10006;

    public static final int ERROR_CODE_10007 = 10007;
    public static final int ERROR_CODE_10008 = 10008;
    public static final int ERROR_CODE_10009 = 10009;
    public static final int ERROR_CODE_20020 = 20020;
    public static final int ERROR_CODE_20021 = 20021;
    public static final int ERROR_CODE_20022 = 20022;
    public static final int ERROR_CODE_20023 = 20023;
    public static final int ERROR_CODE_20024 = 20024;
    public static final int ERROR_CODE_20025 = 20025;
    public static final int ERROR_CODE_20026 = 20026;
    public static final int ERROR_CODE_20027 = 20027;
    public static final int ERROR_CODE_20028 = 20028;
    public static final int ERROR_CODE_20029 = 20029;
    public static final int ERROR_CODE_20030 = 20030;

    /** 用户认证失败 */
    public static final int POINTS_AUTH_FAILURE = 700;
    public static final int ERROR_CODE_701 = 701;
    /** user unregistered */
    public static final int POINTS_USER_UNREGISTERED = 702;
    public static final int ERROR_CODE_703 = 703;
    public static final int ERROR_CODE_704 = 704;
    public static final int ERROR_CODE_705 = 705;
    public static final int ERROR_CODE_710 = 710;
    /** points task has completed */
    public static final int POINTS_TASK_COMPLETED = 711;
    /** points pre-task has not completed */
    public static final int POINTS_PRE_TASK_INCOMPLETE = 712;
    /** points task has expired */
    public static final int POINTS_TASK_EXPIRED = 713;
    public static final int ERROR_CODE_720 = 720;
    /** points task has no completed */
    public static final int POINTS_TASK_INCOMPLETE = 721;
    /** points has added */
    public static final int POINTS_ADD_POINTS = 722;
    public static final int ERROR_CODE_740 = 740;
    /** points has signed in today */
    public static final int POINTS_SIGN_IN_TODAY = 741;
    /**
     * Same value as SystemException.ERROR_CODE_745. PointsException never shows a toast for it.
     */
    public static final int POINTS_TASK_UPPER_LIMIT = 745;
    public static final int POINTS_INSUFFICIENT = 730;
    /** points has Insufficient points */
    public static final int POINTS_INSUFFICIENT_BALANCE = 731;
    public static final int POINTS_BUY_PRODUCT = 732;
    public static final int ERROR_CODE_0 = 0;
    public static final int ERROR_CODE_751 = 751;
    public static final int ERROR_CODE_752 = 752;
    public static final int ERROR_CODE_753 = 753;
    public static final int ERROR_CODE_754 = 754;
    public static final int ERROR_CODE_799 = 799;
    
	/**
	 * 默认是可以上传服务器的
	 */
	private boolean reportable = true;
	/**
	 * Fixed at construction; toString puts it in front of the Throwable text.
	 */
	private final int errorCode;
	/**
	 * What getErrorMessage returns. Subclasses overwrite it through setErrorMessage without
	 * touching getMessage.
	 */
	private String errorMessage;

	/**
	 * Here reportable is the caller's choice; the shorter constructors below pass true.
	 */
	public AppException(int errorCode, String quipReason, Throwable cause,
			boolean reportable) {
		super(quipReason, cause);
		this.errorCode = errorCode;
		this.reportable = reportable;
		this.errorMessage = quipReason;
	}

	public AppException(int errorCode, String quipReason, boolean reportable) {
		super(quipReason);
		this.errorCode = errorCode;
		this.reportable = reportable;
		this.errorMessage = quipReason;
	}

	/**
	 * The Throwable message becomes cause.toString when cause is non-null, while errorMessage is
	 * the generic string. Only codes 30000 and 10001 log an error and print the cause's stack
	 * trace, and a null cause skips the stack trace.
	 */
	public AppException(int errorCode, Throwable cause, boolean reportable) {
		super(cause);
		this.errorCode = errorCode;
		this.reportable = reportable;
		errorMessage = ChocolateIME.appContext.getString(R.string.err_generic_error_message);
		if (errorCode == ERROR_CODE_30000 || errorCode == ERROR_CODE_10001) {
			Logger.error(AppException.class.getSimpleName(),
					"Unhandled exception, check following log");
			if (cause != null)
				cause.printStackTrace();
		}
	}
	
	/**
	 * The implicit super() leaves getMessage null, so toString shows only the class name after the
	 * code. Example for a DefaultException: Error Code: 50000 -
	 * com.brinotro.chocolateime.h.exception.DefaultException.
	 */
	public AppException(int errcode, boolean reportable) {
        this.errorCode = errcode;
        this.reportable = reportable;
        errorMessage = ChocolateIME.appContext.getString(R.string.err_generic_error_message);
    }


	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * 根据内部错误码触发的异常
	 * @param errorCode
	 */
	public AppException(int errorCode) {
		// Code-only form: reportable is true and the message is the generic string.
		this(errorCode, true);
	}

	/**
	 * 支持自定义异常信息
	 * @param errorCode
	 * @param errorMessage
	 */
	public AppException(int errorCode, String errorMessage) {
		this(errorCode, errorMessage, true); 
	}
	
	/**
	 * 从其他异常触发的异常
	 * @param errorCode
	 * @param cause
	 */
	public AppException(int errorCode, Throwable cause) {
		// Routes to the cause constructor, so codes 30000 and 10001 are logged there.
		this(errorCode, cause, true);
	}

	public AppException(int errorCode, String errorMessage, Throwable cause) {
		this(errorCode, errorMessage, cause, true);
	}
	
	@Override
	public String toString() {
		// Example: new AppException(10000, "timeout") gives Error Code: 10000 -
		// com.brinotro.chocolateime.h.exception.AppException: timeout.
		return "Error Code: " + errorCode + " - " + super.toString();
	}

	protected void setErrorMessage(String message) {
		this.errorMessage = message;
	}
	
	/**
	 * Logs the flag at debug level on every call.
	 */
	public boolean isReportable() {
		Logger.debug("REPORT", "isToReport, " + reportable);
		return reportable;
	}
	
}
