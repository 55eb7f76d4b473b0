/*
 * Passes a theme category load result to the fragment. Code 0 shows the loaded categories; any
 * other code shows an empty result.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class CategoryLoadCallback implements ProtocolRunner.ResultCallback {

    final ThemeCategoryFragment fragment;
    CategoryLoadCallback(ThemeCategoryFragment fragment) {
    	this.fragment = fragment;
	}

	@Override
    public void onResult(int code, AppException wrapper) {
        if (code == 0) {
        	fragment.showResult(fragment.categoryLoadTask.getCategories(), false);
        } else {
        	// Code 50000 is reported as not failed, so only other non-zero codes mark the result
        	// as a failure.
        	fragment.showResult(null, code != 50000);
        }
        fragment.categoryLoadTask = null;
    }
}
