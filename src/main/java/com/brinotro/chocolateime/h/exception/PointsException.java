/*
 * Points-feature error whose constructor can also show a toast. It starts from the caller's
 * message, then for each recognized points code swaps in a resource string. Unless toast is false
 * or the code forces it off, it shows that string through UiUtils.showToastBottom for
 * Toast.LENGTH_SHORT. Constructing one therefore has a visible UI side effect.
 */
package com.brinotro.chocolateime.h.exception;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 积分相关业务异常
 * 
 */
public class PointsException extends AppException {

	private Context context;
	private Resources resources;

	/**
	 * 支持自定义异常信息,显示toast提示
	 * 
	 * @param errorCode
	 * @param errorMessage
	 */
	public PointsException(int errorCode, String errorMessage) {
		// Toasts by default, subject to the per-code overrides below.
		this(errorCode, errorMessage, true);
	}

	/**
	 * @param errorCode
	 *            内部错误码
	 * @param errorMessage
	 *            异常信息
	 * @param toast
	 *            是否用toast显示提示
	 */
	public PointsException(int errorCode, String errorMessage, boolean toast) {
		// Reportable is true through AppException's two-argument constructor.
		super(errorCode, errorMessage);
		String pointsMessage = null;
		int toastLen = Toast.LENGTH_SHORT;
		this.context = ChocolateIME.appContext;
		resources = context.getResources();
		// Codes 700, 702, 712 and 745 never toast, even when toast is true. Codes 711, 713, 721,
		// 722, 741, 731 and 732 toast when asked.
		switch (errorCode) {
		case AppException.POINTS_AUTH_FAILURE:
			toast = false;
			pointsMessage = resources.getString(R.string.points_authentication_failure);
			break;
		case AppException.POINTS_USER_UNREGISTERED:
			// 用户未注册
			toast = false;
			pointsMessage = resources.getString(R.string.points_user_unregistered);
			break;
		case AppException.POINTS_TASK_COMPLETED:
			// 任务已做过
			pointsMessage = resources.getString(R.string.points_task_has_completed);
			break;
		case AppException.POINTS_PRE_TASK_INCOMPLETE:
			// 前置任务未做
			toast = false;
			pointsMessage = resources.getString(R.string.points_pre_task_has_not_completed);
			break;
		case AppException.POINTS_TASK_EXPIRED:
			// 任务已过期
			pointsMessage = resources.getString(R.string.points_task_has_expired);
			break;
		case AppException.POINTS_TASK_INCOMPLETE:
			// 任务未做
			pointsMessage = resources.getString(R.string.points_task_has_not_completed);
			break;
		case AppException.POINTS_ADD_POINTS:
			// 添加积分成功
			pointsMessage = resources.getString(R.string.points_has_add_points);
			break;
		case AppException.POINTS_SIGN_IN_TODAY:
			// 今日签到
			pointsMessage = resources.getString(R.string.points_has_sign_in_today);
			break;
		case AppException.POINTS_TASK_UPPER_LIMIT:
			// 任务已达上限
			pointsMessage = resources.getString(R.string.points_task_has_upper_limit);
			toast = false;
			break;
		case AppException.POINTS_INSUFFICIENT_BALANCE:
			// 积分不足
			pointsMessage = resources.getString(R.string.points_has_insufficient_points);
			break;
		case AppException.POINTS_BUY_PRODUCT:
			// 兑换成功
			pointsMessage = resources.getString(R.string.points_has_buy_product);
			break;
		default:
			// Unrecognized codes, such as POINTS_INSUFFICIENT (730), keep the caller's message and
			// never toast.
			return;
		}
		setErrorMessage(pointsMessage);
		if (toast) {
			UiUtils.showToastBottom(context, pointsMessage, toastLen);
		}
	}
}
