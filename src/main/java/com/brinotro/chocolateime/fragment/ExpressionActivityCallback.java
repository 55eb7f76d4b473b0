/*
 * Result callback for the account request on the expression list. Success with an account starts
 * fetching the list, code 50000 does nothing, and every other outcome shows the load result text
 * in place of the progress bar and list.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.h.exception.AppException;

class ExpressionActivityCallback implements BaseActivity.ResultCallback {
    final ExpressionListFragment fragment;

    ExpressionActivityCallback(ExpressionListFragment f) {
        fragment = f;
    }

    @Override
    public void onResult(int resultCode, AppException exception,
            Account account) {
        switch (resultCode) {
        case 50000:
            break;
        // A 0 result with a null account has no break, so it falls through to the default error
        // display.
        case 0:
            if(account != null){
                fragment.fetchExpressionList();
                break;
            }
            // 没拿到帐户信息
        default:
            fragment.loadResultText.setVisibility(View.VISIBLE);
            fragment.loadingBar.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.GONE);
            break;
        }
    }
}
