/*
 * Tests the pay processor's rules over the BillingClient class on the test classpath and the
 * StandIns pay server, reusing the login, pay, awaitOrder, storePaid and owned helpers from
 * PayFlowTest. Most tests pay through WeldeNo.pay; storeNotReady builds PayProcessor instances
 * directly and pays through payWith. The @After step resets the shared static state, so each test
 * starts from a store that answers unpaid, a purchase state of 0 and a one-item goods list. The
 * pay server's last order is read before paying and compared afterwards, to tell whether the
 * processor reached the server.
 */
package com.weldeno.moduel.payment;

import static com.weldeno.GuestSession.click;
import static com.weldeno.GuestSession.waitFor;
import static com.weldeno.GuestSession.waitForDialog;
import static com.weldeno.moduel.payment.PayFlowTest.awaitOrder;
import static com.weldeno.moduel.payment.PayFlowTest.game;
import static com.weldeno.moduel.payment.PayFlowTest.login;
import static com.weldeno.moduel.payment.PayFlowTest.owned;
import static com.weldeno.moduel.payment.PayFlowTest.pay;
import static com.weldeno.moduel.payment.PayFlowTest.storePaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.weldeno.GuestSession;
import com.weldeno.api.PayInfo;
import com.weldeno.api.WeldeNo;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.moduel.pay.googleplay.GooglePlayExecutor;
import com.weldeno.moduel.pay.googleplay.NullPayExecutor;
import com.weldeno.moduel.payment.PayFlowTest.Result;
import com.weldeno.ui.widget.ConfirmDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.StandIns;

/**
 * The processor's rules: no products, a store not ready, an order refused, a verification that
 * fails and is retried, a purchase left pending that the next resume verifies, and a payment still
 * pending at the store that is neither verified nor consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayProcessorTest {

    @BeforeClass
    public static void servers() {
        // The StandIns servers are started once for the class, since every test's login and pay go
        // to them.
        StandIns.start();
    }

    @After
    public void unpaid() throws Exception {
        // BillingClient's paid, purchaseState and owned are static, so a test that sets them would
        // otherwise leak into the next one.
        storePaid(BillingClient.class, false);
        purchaseState(0);
        StandIns.passport.goodsList = "[\"1\"]";
    }

    @Test
    public void noProductsFailsBeforeAnyOrder() throws Exception {
        // An empty goods list in the login answer leaves the game with no products to pay for.
        login(1, "", "[]");
        String before = StandIns.passport.lastOrder();
        Result result = pay("gem");
        waitFor(result::done);
        assertEquals("Product config error", result.failed);
        // An unchanged last order shows the product check fails before any order is asked of the
        // pay server.
        assertEquals(before, StandIns.passport.lastOrder());
    }

    @Test
    public void storeNotReady() throws Exception {
        String gem = login(1, "");
        // A store that could not connect fails the pay.
        PayProcessor<Object> none = new PayProcessor<>();
        none.setExecutor(new NullPayExecutor(none));
        none.start(game);
        Result failed = payWith(none, gem);
        // This is asserted without waiting, so the failure reaches the "Pay" callback within the
        // pay call itself.
        assertEquals("connect error", failed.failed);

        // A store still connecting holds the pay until its products are listed.
        PayProcessor<SkuDetails> google = new PayProcessor<>();
        google.setExecutor(new GooglePlayExecutor(google));
        google.start(game);
        String before = StandIns.passport.lastOrder();
        Result held = payWith(google, gem);
        // BillingClient posts its setup result to the main looper, which has not run yet, so the
        // pay is held: no result and no order.
        assertNull(held.failed);
        assertEquals(before, StandIns.passport.lastOrder());
        // waitFor lets the setup and the product listing finish; the held pay then places an order
        // and fails, because the store answers unpaid.
        waitFor(held::done);
        assertNotEquals(before, StandIns.passport.lastOrder());
        assertTrue(held.failed, held.failed.startsWith("Failed:"));
    }

    @Test
    public void orderRefusedByTheServer() throws Exception {
        String gem = login(1, "");
        String key = StandIns.appKey;
        // A different app key on the server makes it refuse the order's signature; finally
        // restores the key for later tests.
        StandIns.appKey = "another-key";
        try {
            Result result = pay(gem);
            waitFor(result::done);
            assertEquals("Signature error", result.failed);
        } finally {
            StandIns.appKey = key;
        }
    }

    @Test
    public void verifyFailedThenRetried() throws Exception {
        String gem = login(1, "");
        storePaid(BillingClient.class, true);
        String before = StandIns.passport.lastOrder();
        Result result = pay(gem);
        String order = awaitOrder(before);
        // The store is paid but the server's order is not, so verification fails and a dialog
        // offers a retry while the pay's result is still held back.
        ConfirmDialog dialog = waitForDialog(ConfirmDialog.class);
        TextView message = GuestSession.view(dialog, "ch_text_message");
        assertTrue(message.getText().toString().endsWith("[The order is not paid]"));
        assertNull(result.failed);

        StandIns.passport.setPaid(order);
        // With the order now paid on the server, OK retries the verification, which succeeds, and
        // the purchase is then consumed asynchronously, hence the wait on owned.
        click(dialog, "ch_btn_ok");
        waitFor(result::done);
        assertEquals(order, result.ok);
        waitFor(() -> !owned(BillingClient.class).contains(gem));
    }

    @Test
    public void pendingPurchaseVerifiedOnResume() throws Exception {
        String gem = login(1, "");
        storePaid(BillingClient.class, true);
        String before = StandIns.passport.lastOrder();
        Result result = pay(gem);
        String order = awaitOrder(before);
        // Cancel ends the pay at once with the verification's failure message, and the purchase
        // stays owned, unconsumed.
        click(waitForDialog(ConfirmDialog.class), "ch_btn_cancel");
        assertEquals("The order is not paid", result.failed);
        assertTrue(owned(BillingClient.class).contains(gem));

        StandIns.passport.setPaid(order);
        // Resume checks wait 10 s after the last pay ended.
        Thread.sleep(10500);
        // The resume check finds the owned purchase, verifies it against the now paid order and
        // consumes it.
        WeldeNo.onResume(game);
        waitFor(() -> !owned(BillingClient.class).contains(gem));
    }

    @Test
    public void pendingPaymentIsNeitherVerifiedNorConsumed() throws Exception {
        String gem = login(1, "");
        storePaid(BillingClient.class, true);
        // With state 2 the paid purchase is left pending; it fails with "Failed:pending" and stays
        // owned, while the order is still placed on the server first.
        purchaseState(2);
        String before = StandIns.passport.lastOrder();
        Result result = pay(gem);
        awaitOrder(before);
        waitFor(result::done);
        assertEquals("Failed:pending", result.failed);
        assertTrue(owned(BillingClient.class).contains(gem));
    }

    /** The state of the store's next purchases: 0 paid, 2 pending. */
    private static void purchaseState(int state) throws Exception {
        // purchaseState is a package-private static of BillingClient, so it is set by reflection
        // like storePaid does for paid.
        Field f = BillingClient.class.getDeclaredField("purchaseState");
        f.setAccessible(true);
        f.setInt(null, state);
    }

    private static Result payWith(PayProcessor<?> processor, String productId) {
        PayInfo info = new PayInfo();
        info.productId = productId;
        info.money = "0.99";
        Result result = new Result();
        // processor.pay takes no callback, so the Result is registered under "Pay" in
        // LifeCycleManager, which is where the assertions then read it from.
        LifeCycleManager.getInstance().putCallback("Pay", result);
        processor.pay(game, info);
        return result;
    }
}
