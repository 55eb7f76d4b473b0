/*
 * Dispatches taps in the earn-points list by the tapped item's type. Type 0 shows a hint toast.
 * Types 1, 2 and 3 first require checkNetwork to pass, then start sign-in, sharing or an
 * invitation request on the activity. Each handled branch sets the activity's currentTab before
 * acting, and unknown types do nothing.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class EarnPointsItemClickListener implements AdapterView.OnItemClickListener {

        EarnPointsItemClickListener(EarnPointsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // The item is fetched by adapter index, but the branch is chosen by the item's type
            // field rather than by its row position.
            EarnPointsActivity.PointItem item = activity.adapter.getItemAt(index);
            switch (item.type) {
                case 0:
                    // 日常任务
                    activity.currentTab = EarnPointsActivity.STATE_IDLE;
                    UiUtils.showToastBottom(activity.context, activity.getString(R.string.earn_point_daily_task_hint), Toast.LENGTH_SHORT);
                    break;
                case 1:
                    // 签到
                    if (activity.checkNetwork()) {
                        activity.currentTab = EarnPointsActivity.STATE_IDLE;
                        activity.signIn();
                    }
                    break;
                case 2:
                    // 分享
                    if (activity.checkNetwork()) {
                        // Only sharing sets the pending state; sign-in and invitation set idle.
                        // The shared content takes its title, body and image url from string
                        // resources and adds a bundled drawable.
                        activity.currentTab = EarnPointsActivity.STATE_PENDING;
                        String title = activity.getString(R.string.points_share_title);
                        String content = activity.getString(R.string.points_share_content);
                        String imageRes = activity.getString(R.string.points_share_url);
                        activity.shareContentWithType(title, content, R.drawable.common_share_image, imageRes);

                    }
                    break;
                case 3:
                    // 邀请
                    if (activity.checkNetwork()) {
                        activity.currentTab = EarnPointsActivity.STATE_IDLE;
                        activity.requestInvitation();
                    }
                    break;
                default:
                    break;
            }
        }

        final EarnPointsActivity activity;

    }
