/*
 * Handles the server result of buying a sound resource in the sound list. While the fragment's
 * activity is alive it hides the progress indicator and branches on the result code. Codes 0 and
 * 732 both count as a successful purchase, 731 ends with no message, and any other code shows a
 * retry toast.
 */
package com.brinotro.chocolateime.fragment;

import android.widget.Toast;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.octopusime.R;

class BuyResultCallback implements ProtocolRunner.ResultCallback {
    final SoundListFragment fragment;
    final Resource item;
    
    BuyResultCallback(SoundListFragment parent, Resource item) {
    	fragment = parent;
    	this.item = item;
    }
    
    @Override
    public void onResult(int code, AppException wrapper) {
        // If the activity is gone, nothing is touched, so the progress indicator and the item
        // state stay as they were.
        if (fragment.isActivityAlive()) {
            fragment.getBaseActivity().dismissProgress();
            final BaseActivity activity = fragment.getBaseActivity();
            switch (code) {
            case 0:
            case 732:
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.buy_dialog_title);
                dialog.showMessageRes(R.string.buy_dialog_success);
                dialog.setNegativeButton(R.string.ok, new CloseBuyDialogListener(this, dialog));
                dialog.show();
                // Marking the item bought and refreshing the adapter lets the list redraw that row
                // as purchased.
                item.setBought(true);
                fragment.adapter.notifyDataSetChanged();
                break;
            case 731:
                break;
            default:
                fragment.showToast(R.string.buy_dialog_alert_failed_retry, Toast.LENGTH_LONG);
                break;
            }
        }
    }
}
