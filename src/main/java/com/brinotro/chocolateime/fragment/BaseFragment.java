/*
 * Base fragment that records whether it is attached and whether it is visible, and forwards
 * toasts, protocol tasks and progress displays to the host BaseActivity. Each forwarding helper
 * runs only while the fragment is attached, so calls made after onDetach are dropped silently.
 * setUserVisibleHint routes to onVisible or onHidden, which subclasses may override.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ProtocolThread;
import com.brinotro.chocolateime.util2.UiUtils;

public class BaseFragment extends Fragment {

	/**
	 * Kept by onVisible and onHidden; a subclass that overrides them must call super to keep this
	 * flag correct.
	 */
	protected boolean visible = false;
	private boolean attached = false;

	public BaseActivity getBaseActivity() {
		// Returns null when the fragment has no activity; a host that is not a BaseActivity throws
		// ClassCastException here.
		return (BaseActivity) getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onVisible();
		} else {
			onHidden();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	public void onVisible() {
		visible = true;
	}

	public void onHidden() {
		visible = false;
	}

	public void onPrepare() {

	}

	public boolean isAttached() {
		return attached;
	}

	public void showToast(int textid, int length) {
		// Checked because getActivity and getString need an attached fragment.
		if (attached) {
			UiUtils.showToastBottom(getActivity(), getString(textid), length);
		}
	}

	public void showToast(String notice, int length) {
		if (attached) {
			UiUtils.showToastBottom(getActivity(), notice, length);
		}
	}

	public void runTask(ProtocolThread thread){
		if(attached){
			getBaseActivity().addPendingTask(thread);
		}
	}
	
	public void showPage(int page) {
		if (attached) {
			getBaseActivity().showProgress(page);
		}
	}

	public void runTaskAt(int index, ProtocolThread thread) {
		if (attached) {
			getBaseActivity().showProgressWithCallback(index, thread);
		}
	}
	public void runTaskAtFlagged(int index, ProtocolThread thread, boolean showProgressDialog){
		if(attached){
			getBaseActivity().showProgressDialog(index, thread, showProgressDialog);
		}
	}

	public void dismissProgress() {
		if (attached) {
			getBaseActivity().dismissProgress();
		}
	}

	/**
	 * True only when there is a host activity and that activity reports itself as resumed.
	 */
	boolean isActivityAlive() {
		BaseActivity activity = getBaseActivity();
		return activity != null && activity.isResumed();
	}
}
