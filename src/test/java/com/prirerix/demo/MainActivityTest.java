/*
 * Drives MainActivity under Robolectric by clicking its buttons, then checks the effects on the
 * StandIns servers: stats reports grouped by kind, orders on the passport server and token checks
 * on the game server. Each test starts from a random ANDROID_ID and waits until init is logged and
 * the deviceinit report has left the XoSdk database before it acts. Waits go through
 * GuestSession.waitFor, which idles the main looper between polls. Most report checks also wait
 * for that database table to be empty, so a report only counts once it has left the store. login()
 * is the shared path to a signed-in user, and the pay tests flip BillingClient's static paid flag
 * by reflection, which is cleared after every test.
 */
package com.prirerix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.weldeno.GuestSession.shown;
import static com.weldeno.GuestSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.IxdeVelSeaSdk;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.utils.PermissionUtil;
import com.warac.ggru.R;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.account.BindAccountDialog;
import com.weldeno.moduel.login.AutoLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.session.LogoutDialog;
import com.xiaoaosdk.comm.XoDbHelper;
import com.xiaoaosdk.comm.XoSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import standin.StandIns;

/**
 * The demo as a new user runs it: its six buttons down through XoSdk, CHPlatform, IxdeVelSeaSdk
 * and WeldeNo to the stand-in servers, and each stats report through the waiting store.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity built in start(); tests find its buttons through it and pass it to the SDK as
     * the activity and context.
     */
    private MainActivity demo;

    @Before
    public void start() {
        // Pay type 1 and a goods list of one item are set on the passport server before the
        // activity is built, so they are already in place for any request the demo makes.
        StandIns.start();
        StandIns.passport.payType = 1;
        StandIns.passport.goodsList = "[\"1\"]";
        // A new random device id per test means the servers have not seen this device before.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", ""));
        // The count is taken before the build, so the wait below needs a deviceinit report from
        // this activity and not one left over from an earlier test.
        int inits = StandIns.stats.reports("deviceinit").size();
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> logged("init=true"));
        // Requiring an empty waiting store as well means every later count in a test starts from a
        // settled state.
        waitFor(() -> StandIns.stats.reports("deviceinit").size() > inits && waiting() == 0);
    }

    @After
    public void unpaid() throws Exception {
        // The paid flag is static, so without this reset a pay test would leave the store paying
        // for the next test.
        setStorePaid(false);
    }

    @Test
    public void sixButtonsShowAndSilentLoginGivesTheUser() {
        int[] ids = {R.id.btn_silent_login, R.id.btn_login, R.id.btn_pay, R.id.btn_bind, R.id.btn_create_role,
                R.id.btn_login_event};
        // Each of the six buttons must be visible and carry a non-empty label.
        for (int id : ids) {
            Button button = demo.findViewById(id);
            assertTrue(button.isShown() && button.getText().length() > 0);
        }
        // login() returns the text after the success toast's prefix, and it must be all digits.
        assertTrue(login(R.id.btn_silent_login).matches("\\d+"));
    }

    @Test
    public void loginChecksTheTokenWithTheGameServerAndSendsTheLoginReport() {
        // Counted before logging in, so the report checked later is the one this login sends.
        int reports = StandIns.stats.reports("login").size();
        String userId = login(R.id.btn_login);
        // The user id appearing in the game server's verified set shows the token was checked
        // there.
        waitFor(() -> StandIns.game.verified.contains(userId));
        waitFor(() -> StandIns.stats.reports("login").size() > reports && waiting() == 0);
        JSONObject report = last("login");
        // The report's accountid is numeric and must match the id shown in the toast, and its
        // roleid must start with it.
        assertEquals(Integer.parseInt(userId), report.optInt("accountid"));
        assertTrue(report.optString("roleid").startsWith(userId));
    }

    @Test
    public void payGoesThroughTheChannelServerToWeldeNoAndBackToTheDemo() throws Exception {
        String userId = login(R.id.btn_silent_login);
        // The first buy runs with the store's paid flag false, and the test waits for the result
        // line the demo logs in that case, which carries no order id.
        buy();
        waitFor(() -> logged("支付结果==1-10--"));

        setStorePaid(true);
        int recharges = StandIns.stats.reports("recharge").size();
        // The last order before the second buy lets the loop below notice when the new order
        // reaches the passport server.
        String before = StandIns.passport.lastOrder();
        buy();
        // one main-thread task at a time, so the new order is marked paid before its answer is handled
        for (int i = 0; i < 500 && before.equals(StandIns.passport.lastOrder()); i++) {
            // While the looper is idle, a 10 ms sleep lets background requests finish; 500 passes
            // bound the wait to about 5 s of sleeping.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        String order = StandIns.passport.lastOrder();
        // If no new order appeared, this marks the old one, and the log wait below times out.
        StandIns.passport.setPaid(order);
        // With the store paid, the logged result carries code 0 and the order id.
        waitFor(() -> logged("支付结果==1-0--" + order + "--"));
        waitFor(() -> StandIns.stats.reports("recharge").size() > recharges && waiting() == 0);
        JSONObject report = last("recharge");
        assertEquals(Integer.parseInt(userId), report.optInt("accountid"));
        // The recharge report carries the amount and the goods id, both "1" as typed in the pay
        // dialog.
        assertEquals("1", report.optString("amt"));
        assertEquals("1", report.optString("goodid"));
    }

    @Test
    public void yuanBecomeCentsForTheChannelAndYuanAgainForThePayServer() {
        login(R.id.btn_silent_login);
        String before = StandIns.passport.lastOrder();
        // -100 means no callback has come yet; the wait ends on whatever code the callback passes.
        final int[] result = {-100};
        XoSdk.getInstance(demo).reuqrstPaytype(demo, 6, "6钻石", "order-6", "1",
                (payNumber, code, memo, orderId, payType) -> result[0] = code);
        waitFor(() -> result[0] != -100);
        String order = StandIns.passport.lastOrder();
        // A new order on the passport server shows the request got past the channel.
        assertTrue(!order.equals(before));
        // The pay page for the order is fetched with an empty POST body.
        String page = com.xiaoao.pay.util.PubUtils.sendPost(StandIns.SERVER + "web/pay?sdk_co=" + order, "");
        // An amount of 6 passed in must appear as 6.0 USD on the page, so any scaling along the
        // way has to be undone.
        assertTrue(page, page.contains(order + ", 6.0 USD"));
    }

    @Test
    public void bindOpensTheBinding() {
        login(R.id.btn_silent_login);
        demo.findViewById(R.id.btn_bind).performClick();
        // The bind button opens BindAccountDialog once the user is signed in.
        waitFor(() -> shown(BindAccountDialog.class) != null);
    }

    @Test
    public void createRoleEntersTheGameAndSendsTheRegisterReport() {
        String userId = login(R.id.btn_silent_login);
        int reports = StandIns.stats.reports("register").size();
        demo.findViewById(R.id.btn_create_role).performClick();
        // The role id is checked right after the click, without a wait, so the click has to set it
        // before it returns; it must have the form userId_something.
        assertTrue(SessionManager.getInstance().getProfile().roleId.startsWith(userId + "_"));
        waitFor(() -> StandIns.stats.reports("register").size() > reports && waiting() == 0);
        JSONObject report = last("register");
        assertEquals(Integer.parseInt(userId), report.optInt("accountid"));
        assertEquals(SessionManager.getInstance().getProfile().roleId, report.optString("roleid"));
    }

    @Test
    public void loginEventSendsTheLoginReport() {
        String userId = login(R.id.btn_silent_login);
        int reports = StandIns.stats.reports("login").size();
        demo.findViewById(R.id.btn_login_event).performClick();
        waitFor(() -> StandIns.stats.reports("login").size() > reports && waiting() == 0);
        // Pressing the button after login must send one more login report, for the same account.
        assertEquals(Integer.parseInt(userId), last("login").optInt("accountid"));
    }

    @Test
    public void channelCallsReachTheirResults() throws InterruptedException {
        login(R.id.btn_silent_login);
        final String[] products = new String[1];
        // The callback is read straight after the call, so the product list has to be delivered
        // before getProductList returns; code 200 or 201 is accepted.
        IxdeVelSeaSdk.getInstance().getProductList("", json -> products[0] = json);
        assertTrue(products[0], products[0].matches("\\{\"code\":20[01].*"));

        UserExtraData role = new UserExtraData();
        role.setRoleName("hero");
        role.setRoleLevel("7");
        IxdeVelSeaSdk.getInstance().sdkUpLevel(role);
        // The level reaches the session profile before sdkUpLevel returns.
        assertEquals("7", SessionManager.getInstance().getProfile().roleLevel);

        Thread.sleep(3000); // a login within 3 s of the last one is dropped
        IxdeVelSeaSdk.getInstance().sdkSwitchLogin();
        // The switch first logs out, which the logged "logout=" line shows.
        waitFor(() -> logged("logout="));
        // Passing 0 clicks no button; the helper waits for the login screen the switch opens and
        // signs in as a guest.
        String second = login(0);
        assertNotNull(second);

        IxdeVelSeaSdk.getInstance().sdkExit();
        // Exit shows the confirmation dialog rather than ending at once.
        waitFor(() -> shown(LogoutDialog.class) != null);
    }

    @Test
    public void deniedPermissionsOnChannel1008OpenTheAppSettings() throws Exception {
        // The private channelId is changed by reflection on the ChannelInfo that CHPlatform hands
        // out, so the finally block must put it back.
        Field channelId = ChannelInfo.class.getDeclaredField("channelId");
        channelId.setAccessible(true);
        ChannelInfo channel = CHPlatform.getInstance().getChannelInfo();
        int given = channelId.getInt(channel);
        channelId.setInt(channel, 1008);
        try {
            final boolean[] finished = new boolean[1];
            // The callback flags when the permission flow finishes.
            PermissionUtil permissions = new PermissionUtil(() -> finished[0] = true);
            permissions.requestPermissions(demo);
            // The denial is fed in directly under request code 2, so no system prompt is needed.
            permissions.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            // Pressing the positive button of the alert that follows must start the app-details
            // settings screen for result under request code 4.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(demo).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            assertEquals(4, settings.requestCode);

            // With both permissions granted, a CANCELED result from settings still finishes the
            // flow, so the outcome depends on the grants and not on the result code.
            shadowOf(demo.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.onActivityResult(demo, 4, Activity.RESULT_CANCELED, null);
            assertTrue(finished[0]);
        } finally {
            channelId.setInt(channel, given);
        }
    }

    /**
     * Clicks the button (0: none, the login is already under way), signs in as a guest when the
     * login screen opens (or lets the welcome screen of a stored account sign in), and returns the
     * user id the demo shows.
     */
    private String login(int button) {
        // With the toasts cleared, the loop ends only on this login's toast.
        ShadowToast.reset();
        // The login dialog already clicked is remembered, so one dialog is not clicked twice while
        // it closes.
        final Dialog[] guest = new Dialog[1];
        waitFor(() -> {
            Dialog dialog = shown(LoginDialog.class);
            if (dialog != null && dialog != guest[0]) {
                guest[0] = dialog;
                // The guest button is looked up by resource name in the demo's package.
                dialog.findViewById(demo.getResources().getIdentifier("ch_btn_guest", "id", demo.getPackageName()))
                        .performClick();
            } else if (shown(AutoLoginDialog.class) != null) {
                // a stored account: the welcome screen signs in after its 2 s
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            } else if (button != 0 && guest[0] == null && ShadowToast.getTextOfLatestToast() == null) {
                // a login within 3 s of the last one is dropped: ask again
                demo.findViewById(button).performClick();
                // The pause keeps repeated clicks apart while the SDK drops logins that come too
                // soon.
                Thread.sleep(200);
            }
            return ShadowToast.getTextOfLatestToast() != null;
        });
        String toast = ShadowToast.getTextOfLatestToast();
        // Any toast ends the wait, so a failure toast is caught here with its text as the message.
        assertTrue(toast, toast.startsWith("登录成功："));
        return toast.substring("登录成功：".length());
    }

    /** The pay button, then buy in the pay dialog it opens. */
    private void buy() throws InterruptedException {
        Thread.sleep(1600); // a pay within 1.5 s of the last one is dropped
        demo.findViewById(R.id.btn_pay).performClick();
        // shown() idles the looper first, so the dialog opened by the click is found.
        Dialog dialog = shown(PayDialog.class);
        // The amount field must start with 1.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.text_rmb)).getText().toString());
        dialog.findViewById(R.id.btn_buy).performClick();
    }

    private static JSONObject last(String kind) {
        List<JSONObject> list = StandIns.stats.reports(kind);
        // Throws if no report of this kind exists, so callers wait for a new one first.
        return list.get(list.size() - 1);
    }

    /** Reports still in the waiting store. */
    private static long waiting() {
        // Counts the rows in the XoSdk database table that holds reports not yet sent.
        return DatabaseUtils.queryNumEntries(XoSdk.dbHelper.getReadableDatabase(), XoDbHelper.TABLE_NAME);
    }

    private static boolean logged(String text) {
        // Only VERBOSE lines under the XoSdk tag count, and a substring match is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XoSdk")) {
            if (item.type == Log.VERBOSE && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void setStorePaid(boolean paid) throws Exception {
        // The field is static, so it is set with a null instance.
        Field f = BillingClient.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }
}
