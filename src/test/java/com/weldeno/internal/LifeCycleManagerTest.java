package com.weldeno.internal;

import static com.weldeno.api.GameSession.idle;
import static com.weldeno.api.GameSession.sleep;
import static com.weldeno.api.GameSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weldeno.api.GameSession;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PayInfo;
import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.login.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The debounce windows: a login within 3 s, or a pay within 1.5 s, of the last accepted one is
 * dropped without a callback; a login asked for before init finishes runs once it has.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleManagerTest {

    @Test
    public void repeatedLoginIsDropped() {
        Activity game = GameSession.newGame();
        GameSession.login(game);
        final int[] successes = new int[1];
        LoginCallBack callBack = counting(successes);
        // Signed in, an accepted login answers at once from the session.
        waitFor(() -> {
            WeldeNo.login(game, callBack, false);
            return successes[0] == 1 || sleep(200);
        });
        WeldeNo.login(game, callBack, false);
        idle();
        assertEquals(1, successes[0]);
    }

    @Test
    public void loginBeforeInitFinishesRunsAfterIt() throws InterruptedException {
        Activity game = GameSession.newGame();
        final int[] successes = new int[1];
        LoginCallBack callBack = counting(successes);
        // Past the last test's login, so that the debounce takes no part.
        sleep(3000);
        WeldeNo.init(game, WeldeNo.PORTRAIT, () -> { });
        WeldeNo.login(game, callBack, false);
        // Queued, it runs once init is done: the dialog, or a stored session's success.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing() || successes[0] == 1);
    }

    @Test
    public void repeatedPayIsDropped() throws InterruptedException {
        Activity game = GameSession.newGame();
        int payType = StandIns.passport.payType;
        StandIns.passport.payType = 4;
        try {
            GameSession.login(game);
        } finally {
            StandIns.passport.payType = payType;
        }
        final PayInfo info = new PayInfo();
        info.productId = "1";
        info.money = "0.99";
        info.productName = "Gems";
        info.orderNo = "game-1";
        PayCallBack callBack = new PayCallBack() {
            @Override
            public void success(String orderNo) {
            }

            @Override
            public void failed(String msg) {
            }
        };
        final String before = StandIns.passport.lastOrder();
        waitFor(() -> {
            WeldeNo.pay(game, info, callBack);
            idle();
            return !String.valueOf(before).equals(String.valueOf(StandIns.passport.lastOrder())) || sleep(100);
        });
        String first = StandIns.passport.lastOrder();
        WeldeNo.pay(game, info, callBack);
        idle();
        // An accepted pay would create an order; give it time to arrive.
        sleep(300);
        idle();
        assertEquals(first, StandIns.passport.lastOrder());
    }

    private static LoginCallBack counting(final int[] successes) {
        return new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                successes[0]++;
            }

            @Override
            public void failed(String msg) {
            }

            @Override
            public void exit() {
            }
        };
    }
}
