/*
 * Click action that opens a fixed search web page, with its query parameters, in the user's
 * preferred browser through SearchUtils; the popup closes afterwards through
 * MenuItemClickListener.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.SearchUtils;

class UcMengLinkListener implements View.OnClickListener
{
    final CommonSettingPopup settingPopup;

    UcMengLinkListener(CommonSettingPopup settingPopup)
    {
        this.settingPopup = settingPopup;
    }

    @Override
    public void onClick(View view)
    {
        SearchUtils.openInPreferredBrowser(settingPopup.context, "http://go.uc.cn/page/hao/ucmeng1?uc_param_str=dnfrpfbivecpbtntla&source=zysrf1");
    }
}
