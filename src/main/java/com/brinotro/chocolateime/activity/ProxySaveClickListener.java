/*
 * Save button for the host popup. It checks the ip field against Android's IP address pattern and
 * the port field for a number from 0 to 65535. It then sets ShopRequest's base url, mirrors it
 * into the host item summary and the engineering setting, and closes the popup. A bad ip or port
 * keeps the popup open, shows a toast and focuses that field.
 */
package com.brinotro.chocolateime.activity;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.net.request.ShopRequest;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;

class ProxySaveClickListener implements View.OnClickListener {
        ProxySaveClickListener(EngineeringModeActivity.LairHostPopup l, EngineeringModeActivity engineeringModeActivity) {
            this.dialog = l;
            this.activity = engineeringModeActivity;
        }
        public void onClick(View v) {
            String ip = dialog.ipEditor.getText().toString();
            if (!TextUtils.isEmpty(ip) && ip.matches(Patterns.IP_ADDRESS.pattern())) {
                String portStr = dialog.portEditor.getText().toString();
                // The port must be non-empty, digits only and at most 65535; 0 leaves the port out
                // of the url.
                int port = -1;
                if (!TextUtils.isEmpty(portStr) && TextUtils.isDigitsOnly(portStr)) {
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        port = -1;
                    }
                }
                // An empty or non-digit field also leaves -1 and fails here; "8080" passes while
                // "70000" fails.
                if (port < 0 || port > 65535) {
                    UiUtils.showToastBottom(dialog.activity, "Input valid port number..", Toast.LENGTH_SHORT);
                    dialog.portEditor.requestFocus();
                    return;
                }
                ShopRequest.setBaseUrl(ip, port);
                dialog.outer.lairHostItem.setSummary(ShopRequest.getCurrentBaseUrl());
                AppSettings.setEngineeringLairHost(ShopRequest.getCurrentBaseUrl());
                dialog.dismiss();
            } else {
                UiUtils.showToastBottom(dialog.activity, "Input valid IP.", Toast.LENGTH_SHORT);
                dialog.ipEditor.requestFocus();
            }
        }

        final EngineeringModeActivity.LairHostPopup dialog;
        final EngineeringModeActivity activity;
    }
