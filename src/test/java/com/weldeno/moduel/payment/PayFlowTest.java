package com.weldeno.moduel.payment;

import static com.weldeno.GuestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.onestore.iap.api.PurchaseClient;
import com.weldeno.GuestSession;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PayInfo;
import com.weldeno.api.ProductDetails;
import com.weldeno.api.WeldeNo;
import com.weldeno.ui.act.WebActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIns;
import tw.com.mycard.sdk.libs.MyCardPay;

/**
 * Each pay_type from a new user's pay: an order on the pay server, the store unpaid and the game
 * told of the failure; then the store set paid by the test, the order verified, the purchase
 * consumed and the game given the order number.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @After
    public void unpaid() throws Exception {
        storePaid(BillingClient.class, false);
        storePaid(PurchaseClient.class, false);
        storePaid(MyCardPay.class, false);
        StandIns.passport.payType = 1;
        StandIns.passport.okey = "";
    }

    @Test
    public void googlePlay() throws Exception {
        String gem = login(1, "");
        List<String> listed = new ArrayList<>();
        for (ProductDetails d : WeldeNo.getProductDetails()) {
            listed.add(d.productId);
        }
        assertTrue(listed.contains(gem) && listed.contains(gem + "_2"));
        storeFlow(BillingClient.class, gem);
    }

    @Test
    public void oneStore() throws Exception {
        storeFlow(PurchaseClient.class, login(1, "onestore-public-key"));
    }

    @Test
    public void myCardWeb() throws Exception {
        String gem = login(4, "");
        String order = StandIns.passport.lastOrder();
        Result unpaid = pay(gem);
        order = awaitOrder(order);
        leavePayPage(order);
        waitFor(unpaid::done);
        assertEquals("The order is not paid", unpaid.failed);

        Result paid = pay(gem);
        String next = awaitOrder(order);
        StandIns.passport.setPaid(next);
        leavePayPage(next);
        waitFor(paid::done);
        assertEquals(next, paid.ok);
    }

    @Test
    public void myCardSdk() throws Exception {
        String gem = login(5, "");
        Result unpaid = pay(gem);
        waitFor(unpaid::done);
        assertEquals("Payment was not made (MyCard stand-in)", unpaid.failed);

        storePaid(MyCardPay.class, true);
        String before = StandIns.passport.lastOrder();
        Result paid = pay(gem);
        String order = awaitOrder(before);
        StandIns.passport.setPaid(order);
        waitFor(paid::done);
        assertEquals(order, paid.ok);
    }

    /** The store answers unpaid, then (set paid by the test) its purchase is verified and consumed. */
    private void storeFlow(Class<?> store, String gem) throws Exception {
        String before = StandIns.passport.lastOrder();
        Result unpaid = pay(gem);
        waitFor(unpaid::done);
        assertNotEquals(before, StandIns.passport.lastOrder());
        assertTrue(unpaid.failed, unpaid.failed.startsWith("Failed:"));

        storePaid(store, true);
        before = StandIns.passport.lastOrder();
        Result paid = pay(gem);
        String order = awaitOrder(before);
        StandIns.passport.setPaid(order);
        waitFor(paid::done);
        assertEquals(order, paid.ok);
        waitFor(() -> !owned(store).contains(gem));
    }

    static Activity game;

    /** A new guest whose login gives this pay_type, OneStore key and two new products; returns the first. */
    static String login(int payType, String okey) {
        String gem = "gem_" + UUID.randomUUID().toString().substring(0, 8);
        login(payType, okey, "[\"" + gem + "\",\"" + gem + "_2\"]");
        return gem;
    }

    static void login(int payType, String okey, String goodsList) {
        StandIns.passport.payType = payType;
        StandIns.passport.okey = okey;
        StandIns.passport.goodsList = goodsList;
        game = GuestSession.login();
        GuestSession.idle();
    }

    /** Pays for the product as the game does, 1.6 s after the last pay (a repeat within 1.5 s is ignored). */
    static Result pay(String productId) throws InterruptedException {
        Thread.sleep(1600);
        PayInfo info = new PayInfo();
        info.orderNo = "game-" + productId;
        info.productId = productId;
        info.productName = "Gems";
        info.money = "0.99";
        info.gameMoney = 100;
        Result result = new Result();
        WeldeNo.pay(game, info, result);
        return result;
    }

    /** Waits, without running the main thread, for the pay server's next order. */
    static String awaitOrder(String before) throws InterruptedException {
        for (int i = 0; i < 500 && java.util.Objects.equals(before, StandIns.passport.lastOrder()); i++) {
            Thread.sleep(10);
        }
        assertNotEquals(before, StandIns.passport.lastOrder());
        return StandIns.passport.lastOrder();
    }

    /** Opens the started pay page and leaves it with the back button, which asks the order's status. */
    private void leavePayPage(final String order) {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(order, intent.getStringExtra("order"));
        Robolectric.buildActivity(WebActivity.class, intent).setup().get().goBackOrFinish();
    }

    static void storePaid(Class<?> store, boolean paid) throws Exception {
        Field f = store.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /** The store's purchases not yet consumed, as text. */
    static String owned(Class<?> store) throws Exception {
        Field f = store.getDeclaredField("owned");
        f.setAccessible(true);
        synchronized (f.get(null)) {
            return f.get(null).toString();
        }
    }

    static final class Result implements PayCallBack {
        String ok;
        String failed;

        @Override
        public void success(String orderNo) {
            ok = orderNo;
        }

        @Override
        public void failed(String msg) {
            failed = msg;
        }

        boolean done() {
            return ok != null || failed != null;
        }
    }
}
