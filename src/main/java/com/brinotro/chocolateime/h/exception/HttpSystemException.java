/*
 * SystemException counterpart of HttpException. The cause constructor sets the generic message,
 * then the switch replaces it with a resource string chosen by code. RESOURCES is loaded at class
 * initialization from ChocolateIME.appContext.
 */
package com.brinotro.chocolateime.h.exception;

import android.content.res.Resources;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class HttpSystemException extends SystemException {
	private static Resources RESOURCES = ChocolateIME.appContext.getResources();
	
	public HttpSystemException(int httpCode, Exception exception) {
		super(httpCode, exception);
		switch (httpCode) {
		case HTTP_BAD_REQUEST:
			setErrorMessage(RESOURCES.getString(R.string.err_http_bad_request));
			break;
		case HTTP_BAD_GATEWAY:
		case HTTP_SERVER_ERROR:
		case HTTP_SERVICE_UNAVAILABLE:
		// 10002 counts as a server error here, and 10003 as network-unavailable.
		case ERROR_CODE_10002:
			setErrorMessage(RESOURCES.getString(R.string.err_http_server_error));
			break;
		case HTTP_UNAUTHORIZED:
			setErrorMessage(RESOURCES.getString(R.string.err_http_unauthorized));
			break;
		case HTTP_NOT_FOUND:
			setErrorMessage(RESOURCES.getString(R.string.err_http_unavailable));
			break;
		case HTTP_SIZE_EXCEEDED:
			setErrorMessage(RESOURCES.getString(R.string.err_http_size_exceeded));
			break;
		case ERROR_CODE_10000:
		case ERROR_CODE_10001:
		case ERROR_CODE_10003:
		case ERROR_CODE_10004:
		case ERROR_CODE_10005:
		case ERROR_CODE_10006:
			setErrorMessage(RESOURCES.getString(R.string.err_network_not_available));
			break;
		default:
			// Unlisted codes get a raw label with no resource lookup, e.g. 418 gives http_code:
			// 418.
			setErrorMessage("http_code: " + String.valueOf(httpCode));
			break;
		}
	}
}
