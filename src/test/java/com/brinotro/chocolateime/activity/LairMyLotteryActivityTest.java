/*
 * Joins one lottery in setUp, then checks three things: the my-lotteries list before and after the
 * draw, claiming a won prize on the details screen, and the win notification posted once the
 * keyboard service runs. Moving the stub server's clock with passHours is what turns the joined
 * lottery into a drawn win.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My lotteries, and in one of them (LairMyLotteryDetailsActivity) the draw and the prize. */
@RunWith(RobolectricTestRunner.class)
public class LairMyLotteryActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();
    private PointsLotteryTabActivity tab;

    @Before
    public void setUp() throws Exception {
        tab = ShopScreens.openTab(1);
        ShopScreens.joinLottery(tab);
    }

    /**
     * Builds row 0's view through the adapter and reads the text view given by id. Only the first
     * row is read because each test joins a single lottery.
     */
    private static String row(LairMyLotteryActivity mine, int id) {
        View row = mine.listView.getAdapter().getView(0, null, mine.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aJoinedLotteryListsItsNumberUntilTheDraw() throws Exception {
        LairMyLotteryActivity mine = ShopScreens.openMyLotteries(tab);
        // Before the draw, the row shows the number label, a colon and the entry number, and its
        // end-time field shows the not-yet text.
        assertEquals(mine.getString(R.string.lair_lottery_number) + ":100001", row(mine, R.id.product_name));
        assertEquals(mine.getString(R.string.lair_lottery_has_not_yet), row(mine, R.id.lottery_end_time));
    }

    @Test
    public void aWinnerClaimsThePrizeWithTheirPhoneNumber() throws Exception {
        // The draw is an hour after the lottery ends (stubs/appserver/data/shop.json); the only
        // number drawn from wins.
        shop.server.passHours(74);
        LairMyLotteryActivity mine = ShopScreens.openMyLotteries(tab);
        // After the draw, the same end-time field carries the win text instead.
        assertEquals(mine.getString(R.string.lair_lottery_lucky_win), row(mine, R.id.lottery_end_time));

        // performItemClick with a null view still reaches the list's item click listener for
        // position 0.
        mine.listView.performItemClick(null, 0, 0);
        LairMyLotteryDetailsActivity details = ShopScreens.next(mine, LairMyLotteryDetailsActivity.class);
        assertEquals(details.getString(R.string.lair_lottery_lucky_win), ShopScreens.text(details, R.id.lottery_status));
        assertEquals(details.getString(R.string.lair_lottery_win_number_text, "100001"), ShopScreens.text(details, R.id.win_number));
        ((TextView) details.findViewById(R.id.input_number)).setText("13800138000");
        // The receive button submits the typed number. The test waits until hasReceived is true,
        // because the claim completes asynchronously.
        details.findViewById(R.id.btn_receive).performClick();
        ShopScreens.await(() -> details.hasReceived);
        // Once the prize is claimed, the button shows the already-received text and the number
        // field shows the submitted number formatted into the user-number text.
        assertEquals(details.getString(R.string.lair_lottery_already_get), ShopScreens.text(details, R.id.btn_receive));
        assertEquals(details.getString(R.string.laie_lottery_user_number, "13800138000"), ShopScreens.text(details, R.id.input_number));
    }

    @Test
    public void theKeyboardNotifiesAWinThatOpensMyLotteries() throws Exception {
        shop.server.passHours(74);
        // Starting the LatinIME service after the clock moves is what leads to the win
        // notification. The test waits until exactly one notification is posted.
        Robolectric.setupService(LatinIME.class);
        NotificationManager manager = (NotificationManager) tab.getSystemService(Context.NOTIFICATION_SERVICE);
        ShopScreens.await(() -> shadowOf(manager).size() == 1);
        // The notification is looked up by the lucky id. The intent saved in its content
        // PendingIntent must name LairMyLotteryActivity.
        Notification notification = shadowOf(manager).getNotification(R.id.lair_notification_id_lucky);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LairMyLotteryActivity.class.getName(), open.getComponent().getClassName());

        // Builds the screen from the intent the notification carries, then waits for the list to
        // load its single lottery.
        LairMyLotteryActivity mine = Robolectric.buildActivity(LairMyLotteryActivity.class, open).setup().get();
        ShopScreens.await(() -> mine.listView.getCount() == 1);
        assertEquals(mine.getString(R.string.lair_lottery_lucky_win), row(mine, R.id.lottery_end_time));
    }
}
