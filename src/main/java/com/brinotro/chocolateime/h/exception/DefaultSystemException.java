/*
 * SystemException fixed to ERROR_CODE_50000, reportable, with the generic message.
 */
package com.brinotro.chocolateime.h.exception;

public class DefaultSystemException extends SystemException {
	public DefaultSystemException() {
		super(SystemException.ERROR_CODE_50000, true);
	}
}
