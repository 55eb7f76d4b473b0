/*
 * Checks at most once a day whether a signed-in, connected user has a lottery win, and posts a
 * notification that opens the lottery screen when AppSettings reports one.
 */
package com.brinotro.chocolateime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.LairMyLotteryActivity;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.LotteryRecordRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.util.Calendar;

class LuckyDrawNotifier implements ProtocolRunner.ResultCallback {
    final LatinIME ime;

    LuckyDrawNotifier(LatinIME ime) {
        this.ime = ime;
    }

    /**
     * At most once a day, for a user who has an account, asks the shop whether one of their
     * lottery numbers has won a prize not yet claimed; the answer comes to onResult.
     */
    static void check(LatinIME ime) {
        // The default 0 makes the first check pass the daily time test.
        long checked = AppSettings.getLong(AppSettings.checkLuckyDrawResult, 0L);
        if (Account.getInstance() != null && NetworkState.isConnected()
                && System.currentTimeMillis() - checked >= DateUtils.DAY_IN_MILLIS) {
            // Example: a check one hour ago fails the DAY_IN_MILLIS test and sends nothing; one 25
            // hours ago sends the request.
            ProtocolRunner.start(LotteryRecordRequest.createChecked(), new LuckyDrawNotifier(ime));
        }
    }

    @Override
    public void onResult(int resultCode, AppException exception) {
        if (resultCode == 0) {
            // Only a successful result records the check time, so a failed request is retried on
            // the next call.
            AppSettings.putLong("check_lucky_draw_result", Calendar.getInstance().getTimeInMillis());

            // The notification is built only when AppSettings.isLucky() returns true; a successful
            // result alone is not enough.
            if (AppSettings.isLucky()) {
                Intent intent = new Intent(ime, LairMyLotteryActivity.class);
                intent.addFlags(872415232);
                intent.putExtra("com.brinotro.chocolateime.extra_external", true);
                // Request code 0 is reused on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(ime, 0, intent, 134217728);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ime);
                // Ticker and title show the same string; auto-cancel removes the notification when
                // tapped.
                builder.setTicker(ime.getString(R.string.lair_notification_lucky_ticker)).setContentTitle(ime.getString(R.string.lair_notification_lucky_ticker)).setContentText(ime.getString(R.string.lair_notification_lucky_content)).setSmallIcon(R.drawable.ic_notify_default).setContentIntent(pendingIntent).setAutoCancel(true).setDefaults(1);
                Notification notification = builder.build();
                NotificationManager manager = (NotificationManager) ime.getSystemService("notification");
                if (manager != null) {
                    // A fixed notification id, so a later win replaces the earlier notification.
                    manager.notify(R.id.lair_notification_id_lucky, notification);
                }
            }
        }

    }
}
