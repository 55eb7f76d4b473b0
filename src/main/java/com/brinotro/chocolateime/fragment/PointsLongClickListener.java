/*
 * Shows the account's name as a toast when the bound view is long-pressed.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;

import com.brinotro.chocolateime.account.Account;

class PointsLongClickListener implements View.OnLongClickListener {
    final PointsFragment fragment;
    final Account account;

    PointsLongClickListener(PointsFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onLongClick(View view) {
        this.fragment.showToast(this.account.getName(), 0);
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }
}
