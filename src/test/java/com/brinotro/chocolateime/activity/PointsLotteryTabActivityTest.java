/*
 * Checks the sign-in row on the points tab. A successful sign-in raises the score from 100 to 110,
 * both on screen and in the Account singleton, and disables the row. A refused sign-in shows a
 * failure toast and leaves the score unchanged. setUp opens the tab and waits until the sign row
 * exists.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The points tab (PointsFragment): signing in and the rows that open the other points screens. */
@RunWith(RobolectricTestRunner.class)
public class PointsLotteryTabActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();
    private PointsLotteryTabActivity points;

    @Before
    public void setUp() throws Exception {
        points = ShopScreens.openTab(0);
        ShopScreens.await(() -> points.findViewById(R.id.text_sign) != null);
    }

    @Test
    public void signingInTodayAddsThePoints() throws Exception {
        View sign = points.findViewById(R.id.text_sign);
        sign.performClick();
        // Waiting for the score text to move off 100 avoids reading it before the sign-in reply
        // arrives. The 10 between 100 and 110 is what the sign-in adds.
        ShopScreens.await(() -> !ShopScreens.text(points, R.id.text_user_score).equals("100"));
        assertEquals("110", ShopScreens.text(points, R.id.text_user_score));
        assertEquals(110, Account.getInstance().getTotalScore());
        assertEquals(points.getString(R.string.points_has_sign_in), ShopScreens.text(points, R.id.text_sign));
        // The row stays disabled after signing in, so today's sign-in cannot be repeated.
        assertFalse(sign.isEnabled());
    }

    @Test
    public void aRefusedSignInLetsTheUserTryAgain() throws Exception {
        // The next sign_in request is made to fail with code 730.
        shop.server.failNext("shop.example/a/sign_in", 730);
        View sign = points.findViewById(R.id.text_sign);
        sign.performClick();
        // The row turns enabled again once the failed request ends, and that is the cue to check
        // the toast and the score.
        ShopScreens.await(sign::isEnabled);
        assertEquals(points.getString(R.string.points_sign_in_failure), ShopScreens.latestToast());
        assertEquals("100", ShopScreens.text(points, R.id.text_user_score));
    }
}
