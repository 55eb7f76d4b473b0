/*
 * A second, independent RuntimeException family with its own error codes, used by the cloud word
 * upload code. WordUploadTask stores these codes as result codes and catches SystemException to
 * copy its code. The class mirrors AppException's constructors and message handling, but neither
 * extends the other, so catching one never catches the other. Constructors without a message load
 * the generic string from ChocolateIME.appContext.
 */
package com.brinotro.chocolateime.h.exception;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

/**
 * 应用程序自定义异常，直接继承自RuntimeException
 */
public class SystemException extends RuntimeException {

    /** 客户端内部异常 */
    public static final int ERROR_CODE_30000 = 30000;
    /** 客户端内部异常 */
    public static final int ERROR_CODE_10000 = 10000;

    /**
     * Same value as ERROR_CODE_10000, which WordUploadTask uses as its default and for unexpected
     * exceptions.
     */
    public static final int NETWORK_ERROR = 10000;
    public static final int ERROR_CODE_10001 = 10001;
    public static final int ERROR_CODE_10002 = 10002;
    public static final int ERROR_CODE_10003 = 10003;
    public static final int ERROR_CODE_10004 = 10004;
    public static final int ERROR_CODE_10005 = 10005;
    public static final int ERROR_CODE_10006 = 10006;
    public static final int ERROR_CODE_20001 = 20001;
    public static final int ERROR_CODE_19999 = 19999;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_SIZE_EXCEEDED = 413;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int ERROR_CODE_20002 = 20002;
    public static final int ERROR_CODE_20003 = 20003;
    public static final int ERROR_CODE_20004 = 20004;
    /**
     * WordUploadTask copies 744 to 747 from the server's JSON status. Any other status except 200
     * leaves the previous code.
     */
    public static final int ERROR_CODE_744 = 744;
    public static final int ERROR_CODE_745 = 745;
    public static final int ERROR_CODE_746 = 746;
    public static final int ERROR_CODE_747 = 747;
    public static final int ERROR_CODE_0 = 0;
    public static final int ERROR_CODE_50000 = 50000;
    public static final int ERROR_CODE_120000 = 120000;
    /**
     * WordUploadTask sets 20000 when the upload URL could not be built.
     */
    public static final int ERROR_CODE_20000 = 20000;
    public static final int ERROR_CODE_40000 = 40000;
    public static final int ERROR_CODE_60000 = 60000;
    public static final int ERROR_CODE_70000 = 70000;
    public static final int ERROR_CODE_80000 = 80000;
    public static final int ERROR_CODE_90000 = 90000;
    public static final int ERROR_CODE_100000 = 100000;
    /**
     * WordUploadTask picks 200000, 300000 or 400000 from the location source when the coordinates
     * are the 10000 pair. WordUploadManager.submitWordAt sends 600000 when it rejects a request.
     */
    public static final int ERROR_CODE_200000 = 200000;
    public static final int ERROR_CODE_300000 = 300000;
    public static final int ERROR_CODE_400000 = 400000;
    public static final int ERROR_CODE_500000 = 500000;
    public static final int ERROR_CODE_600000 = 600000;
    
    /**
     * 默认是可以上传服务器的
     */
    private boolean reportable = true;
    /**
     * Not final here, unlike in AppException, though only constructors assign it.
     */
    private int   errorCode;
    private String errorMessage;

    public SystemException(int errorCode, String quipReason, Throwable cause,
            boolean reportable) {
        super(quipReason, cause);
        this.errorCode = errorCode;
        this.reportable = reportable;
        this.errorMessage = quipReason;
    }

    public SystemException(int errorCode, String quipReason, boolean reportable) {
        super(quipReason);
        this.errorCode = errorCode;
        this.reportable = reportable;
        this.errorMessage = quipReason;
    }

    /**
     * Unlike AppException, the stack trace is printed for any non-null cause. The error log line
     * appears only for codes 30000 and 10000.
     */
    public SystemException(int errorCode, Throwable cause, boolean reportable) {
        super(cause);
        this.errorCode = errorCode;
        this.reportable = reportable;
        errorMessage = ChocolateIME.appContext.getString(R.string.err_generic_error_message);
        if (errorCode == ERROR_CODE_30000 || errorCode == ERROR_CODE_10000) {
        	Logger.error(SystemException.class.getSimpleName(), "Unhandled system exception, check following log");
        }
        if (cause != null) {
            cause.printStackTrace();
        }
    }

    /**
     * getMessage stays null, so toString ends with the class name alone.
     */
    public SystemException(int errcode, boolean reportable) {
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
    public SystemException(int errorCode) {
        this(errorCode, true);
    }

    /**
     * 支持自定义异常信息
     * @param errorCode
     * @param errorMessage
     */
    public SystemException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, true); 
    }
    
    /**
     * 从其他异常触发的异常
     * @param errorCode
     * @param cause
     */
    public SystemException(int errorCode, Throwable cause) {
        this(errorCode, cause, true);
    }

    public SystemException(int errorCode, String errorMessage, Throwable cause) {
        this(errorCode, errorMessage, cause, true);
    }
    
    @Override
    public String toString() {
        // Built from a code alone, SystemException(600000) gives Error Code: 600000 -
        // com.brinotro.chocolateime.h.exception.SystemException.
        return "Error Code: " + errorCode + " - " + super.toString();
    }

    /**
     * Changes getErrorMessage only. HttpSystemException calls it after this class has set the
     * generic string.
     */
    protected void setErrorMessage(String message) {
        this.errorMessage = message;
    }
    
    public boolean isReportable() {
    	Logger.debug("REPORT", "isToReport, " + reportable);
    	return reportable;
    }
}
