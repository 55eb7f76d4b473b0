/*
 * Drives the lottery tab at index 1 into a lottery's detail screen and checks three outcomes: a
 * free first entry that gets a number, a further entry paid with points, and a server refusal.
 * Each test gets a fresh tab from setUp. The confirm helper presses the confirm button inside the
 * detail screen's pickerDialog, so a click must have opened that picker first.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery tab (LotteryFragment) and a lottery's detail screen: joining it, free or with points. */
@RunWith(RobolectricTestRunner.class)
public class LairLotteryDetailActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();
    private PointsLotteryTabActivity tab;

    @Before
    public void setUp() throws Exception {
        tab = ShopScreens.openTab(1);
    }

    private static void confirm(LairLotteryDetailActivity detail) {
        detail.pickerDialog.getContentView().findViewById(R.id.lottery_ensure).performClick();
    }

    @Test
    public void joiningForFreeGivesANumber() throws Exception {
        LairLotteryDetailActivity detail = ShopScreens.joinLottery(tab);
        // Once the free entry is made, the status button carries the continue-join text.
        assertEquals(detail.getString(R.string.lair_lottery_continue_join),
                ShopScreens.text(detail, R.id.lair_lottery_detail_status_button));
        View success = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        // The success popup lists the entry's number, which is expected to be 100001 for this
        // first entry.
        assertEquals("100001", ((TextView) success.findViewById(R.id.lair_lottery_success_popup_numbers))
                .getText().toString());
    }

    @Test
    public void anotherEntryCostsPoints() throws Exception {
        LairLotteryDetailActivity detail = ShopScreens.joinLottery(tab);
        detail.findViewById(R.id.lair_lottery_detail_status_button).performClick();
        // The menu's second entry buys more entries with points.
        ViewGroup menu = (ViewGroup) shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 is the menu's second entry, because children count from zero.
        menu.getChildAt(1).performClick();
        confirm(detail);
        // A scoreCount of 1 marks the paid entry as recorded. The new user starts these tests with
        // 100 points, and one 10-point entry leaves 90.
        ShopScreens.await(() -> detail.lottery.getScoreCount() == 1);
        // Each entry costs 10 points (stubs/appserver/data/shop.json).
        assertEquals(90, Account.getInstance().getTotalScore());
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        LairLotteryDetailActivity detail = ShopScreens.openLottery(tab);
        // The next take_a_draw request is made to fail with code 730, and the toast is expected to
        // read exactly "failure 730".
        shop.server.failNext("shop.example/a/take_a_draw", 730);
        detail.findViewById(R.id.lair_lottery_detail_status_button).performClick();
        confirm(detail);
        ShopScreens.await(() -> "failure 730".equals(ShopScreens.latestToast()));
        // A left-times count still at 1 shows that the refused draw used up no entry.
        assertEquals(1, detail.lottery.getLeftTimes());
    }
}
