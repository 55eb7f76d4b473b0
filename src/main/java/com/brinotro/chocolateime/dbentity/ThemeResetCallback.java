/*
 * Result callback that passes the result code to an optional SuggestionCallback with empty text
 * and a zero value, ignoring the error. It then clears the shared static
 * CustomThemeEntity.mThemeProtocol.
 */
package com.brinotro.chocolateime.dbentity;

import com.brinotro.chocolateime.SuggestionCallback;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

final class ThemeResetCallback implements ProtocolRunner.ResultCallback {
	final SuggestionCallback listener;
    ThemeResetCallback(SuggestionCallback listener) {
    	this.listener = listener;
    }
	@Override
	public void onResult(int ret, AppException error) {
		if (listener != null) {
			listener.onSuggestion(ret, "", (long)0, "");
		}
		// Runs after the listener call whether or not a listener is set, so the shared field is
		// reset on every result.
		CustomThemeEntity.mThemeProtocol = null;
	}

}
