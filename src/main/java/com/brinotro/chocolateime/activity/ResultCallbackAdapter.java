/*
 * Bridges a ProtocolRunner result to a BaseActivity callback. The result code and exception are
 * forwarded unchanged, and the Account singleton is added as read at the moment the result
 * arrives.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class ResultCallbackAdapter implements ProtocolRunner.ResultCallback {
    final BaseActivity activity;
    final BaseActivity.ResultCallback callback;

    ResultCallbackAdapter(BaseActivity activity, BaseActivity.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(int result, AppException ex) {
        callback.onResult(result, ex, Account.getInstance());
    }
}
