package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.octopusime.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** What the points and lottery screens' tests share: a fresh server and device, waiting for its answers. */
final class ShopScreens {
    private ShopScreens() {
    }

    /** Starts the server stand-in for a device with no account yet. */
    static AppServer startServer() throws Exception {
        // A real device has an ANDROID_ID; Robolectric's is null.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Account.deleteAccount();
        return AppServer.start();
    }

    /** Stops the server once the requests still running have ended, so that none reaches the next test. */
    static void stopServer(AppServer server) throws InterruptedException {
        server.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ProtocolRunner.ProtocolThread) {
                thread.join(30000);
            }
        }
    }

    /** The server stand-in, started before each test of a points screen and stopped after it. */
    static final class Server extends ExternalResource {
        AppServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            try {
                stopServer(server);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps an item of the grid that the hub's points row opens, once a new user has registered. */
    static OctopusActivity openGridItem(int position) throws InterruptedException {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.bt_points_setting).performClick();
        OctopusActivity octopus = next(hub, OctopusActivity.class);
        GridView grid = (GridView) octopus.findViewById(R.id.gridview_play_octopus);
        await(() -> grid.getAdapter() != null);
        grid.performItemClick(null, position, position);
        return octopus;
    }

    /** Opens the points (0) or lottery (1) tab as the hub's points row and its grid do, once a new user has registered. */
    static PointsLotteryTabActivity openTab(int tab) throws InterruptedException {
        OctopusActivity octopus = openGridItem(tab);
        PointsLotteryTabActivity points = next(octopus, PointsLotteryTabActivity.class);
        await(() -> points.contentView.getVisibility() == View.VISIBLE);
        return points;
    }

    /** Opens the lottery's detail screen from the lottery tab's list. */
    static LairLotteryDetailActivity openLottery(PointsLotteryTabActivity tab) throws InterruptedException {
        await(() -> tab.findViewById(R.id.lottery_lists) != null
                && ((ListView) tab.findViewById(R.id.lottery_lists)).getCount() == 1);
        ((ListView) tab.findViewById(R.id.lottery_lists)).performItemClick(null, 0, 0);
        return next(tab, LairLotteryDetailActivity.class);
    }

    /** Joins the lottery for free on its detail screen. */
    static LairLotteryDetailActivity joinLottery(PointsLotteryTabActivity tab) throws InterruptedException {
        LairLotteryDetailActivity detail = openLottery(tab);
        detail.findViewById(R.id.lair_lottery_detail_status_button).performClick();
        detail.pickerDialog.getContentView().findViewById(R.id.lottery_ensure).performClick();
        await(() -> detail.lottery.getLeftTimes() == 0);
        return detail;
    }

    /** Opens my lotteries from the lottery tab, once they have loaded. */
    static LairMyLotteryActivity openMyLotteries(PointsLotteryTabActivity tab) throws InterruptedException {
        tab.findViewById(R.id.btn_my_lottery).performClick();
        LairMyLotteryActivity mine = next(tab, LairMyLotteryActivity.class);
        await(() -> mine.listView.getCount() == 1);
        return mine;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
