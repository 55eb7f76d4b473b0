/*
 * Wraps an HTTP status or network error code in an AppException and replaces the generic message
 * with a matching resource string. RESOURCES is read once when the class loads, so
 * ChocolateIME.appContext must be set before first use.
 */
package com.brinotro.chocolateime.h.exception;

import android.content.res.Resources;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class HttpException extends AppException {
	private static Resources RESOURCES = ChocolateIME.appContext.getResources();
	
	public HttpException(int httpCode, int reserve, String errorMsg) {
		// The Exception cast selects the cause constructor over the String one. The generic
		// message is loaded there and then replaced by errorMsg, and codes 30000 and 10001 also
		// log there.
		super(httpCode, (Exception)null, true);
		setErrorMessage(errorMsg);
	}
	
	public HttpException(int httpCode, Exception exception) {
		super(httpCode, exception);
		switch (httpCode) {
		case HTTP_BAD_REQUEST:
			setErrorMessage(RESOURCES.getString(R.string.err_http_bad_request));
			break;
		case HTTP_BAD_GATEWAY:
		case HTTP_SERVER_ERROR:
		case HTTP_SERVICE_UNAVAILABLE:
		// Here 10003 reads as a server error. HttpSystemException instead treats 10003 as
		// network-unavailable and 10002 as a server error.
		case ERROR_CODE_10003:
			setErrorMessage(RESOURCES.getString(R.string.err_http_server_error));
			break;
		case HTTP_UNAUTHORIZED:
			setErrorMessage(RESOURCES.getString(R.string.err_http_unauthorized));
			break;
		case HTTP_FORBIDDEN:
			setErrorMessage(RESOURCES.getString(R.string.err_http_forbidden));
			break;
		case HTTP_NOT_FOUND:
			setErrorMessage(RESOURCES.getString(R.string.err_http_unavailable));
			break;
		case HTTP_SIZE_EXCEEDED:
			setErrorMessage(RESOURCES.getString(R.string.err_http_size_exceeded));
			break;
		case ERROR_CODE_10000:
		case ERROR_CODE_10001:
		case ERROR_CODE_10004:
		case ERROR_CODE_10005:
		case ERROR_CODE_10006:
		case ERROR_CODE_10007:
		case ERROR_CODE_10002:
			setErrorMessage(RESOURCES.getString(R.string.err_network_not_available));
			break;
		// Unlisted codes of 400 or more reuse the bad-request text. Lower codes append the code,
		// so 302 gives the bad-request text followed by (302).
		default:
			if (httpCode >= 400) {
				setErrorMessage(RESOURCES.getString(R.string.err_http_bad_request)); 
			} else { 
				setErrorMessage(RESOURCES.getString(R.string.err_http_bad_request) + "(" + String.valueOf(httpCode) + ")");
			}
			break;
		}
	}
}
