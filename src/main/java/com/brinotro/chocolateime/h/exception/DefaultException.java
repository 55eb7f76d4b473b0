/*
 * Generic AppException with ERROR_CODE_50000, reportable, with or without a cause.
 */
package com.brinotro.chocolateime.h.exception;

public class DefaultException extends AppException {
	public DefaultException() {
		super(ERROR_CODE_50000, true);
	}
	
	public DefaultException(Throwable e) {
		super(ERROR_CODE_50000, e);
	}
}
