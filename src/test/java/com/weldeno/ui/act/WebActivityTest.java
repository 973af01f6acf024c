/*
 * Tests WebActivity and the screens that open it, using a guest logged in with the bound-account
 * hint dismissed. Pages are started from the game's intents and built with Robolectric; WebView
 * callbacks are then driven by hand through the shadow's client. The JS bridge is checked to give
 * the session's token and user id only to the page's own origin. Also covered: WebView settings,
 * URL schemes that are not loaded, certificate errors, the in-game logout dialog and the splash
 * screen.
 */
package com.weldeno.ui.act;

import static com.weldeno.GuestSession.click;
import static com.weldeno.GuestSession.openAccountCentre;
import static com.weldeno.GuestSession.view;
import static com.weldeno.GuestSession.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weldeno.GuestSession;
import com.weldeno.api.WeldeNo;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.account.BoundHintDialog;
import com.weldeno.moduel.account.ForgetPasswordDialog;
import com.weldeno.moduel.session.LogoutDialog;
import com.weldeno.moduel.web.JSInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private Activity game;

    @Before
    public void setUp() {
        game = GuestSession.login();
        // Login shows the bound-account hint; it is closed first so later clicks reach the account
        // centre.
        click(waitForDialog(BoundHintDialog.class), "ch_btn_1");
    }

    @Test
    public void serviceAndSpendingPagesOpenWithTheJsBridge() {
        click(openAccountCentre(game), "ch_layout_kf");
        Intent service = shadowOf(game).getNextStartedActivity();
        String url = service.getStringExtra("url");
        assertTrue(url, url.startsWith(System.getProperty(com.weldeno.net.ApiUrls.SERVER_PROPERTY) + "web/kf?data="));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, service).setup().get();
        // The page loads exactly the url it was started with, query included.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        JSInterface bridge = (JSInterface) shadowOf(page.webView).getJavascriptInterface("JSInterface");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // onPageStarted is called directly so the client records which page is showing; the
        // bridge's answers depend on it.
        client.onPageStarted(page.webView, url, null);
        assertEquals(SessionManager.getInstance().getProperty("token"), bridge.getToken());
        assertEquals(SessionManager.getInstance().getUserId(), bridge.getUserId());
        // close finishes the page through the main looper, hence the idle before checking
        // isFinishing.
        bridge.close();
        GuestSession.idle();
        assertTrue(page.isFinishing());

        click(openAccountCentre(game), "ch_layout_cost");
        Intent spending = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), spending.getComponent().getClassName());
        // The spending page opens in the same activity but on a different host from the service
        // page.
        assertTrue(spending.getStringExtra("url").startsWith("https://pay.gamesdk.example/sdk/xf?data="));

        // the reset-password screen links to the same service page
        ForgetPasswordDialog forget = new ForgetPasswordDialog(game);
        forget.show();
        click(forget, "ch_text_1");
        // The reset-password link opens the service page without the data query: for
        // "…/web/kf?data=x" it is "…/web/kf".
        assertEquals(url.substring(0, url.indexOf('?')), shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pagesOfOtherOriginsOrSchemesGetNothing() {
        click(openAccountCentre(game), "ch_layout_kf");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        String opened = shadowOf(page.webView).getLastLoadedUrl();
        JSInterface bridge = (JSInterface) shadowOf(page.webView).getJavascriptInterface("JSInterface");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertFalse(page.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(page.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());

        // a page navigated to on another host gets no token, user id or password
        client.onPageStarted(page.webView, "http://elsewhere.test/page", null);
        assertNull(bridge.getToken());
        assertNull(bridge.getUserId());
        assertNull(bridge.getPwd());

        // a scheme no app opens is not loaded in the page
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "file:///data/data/secret.xml"));
        assertEquals(opened, shadowOf(page.webView).getLastLoadedUrl());

        // a certificate error is cancelled whichever button is pressed
        final String[] answer = new String[1];
        client.onReceivedSslError(page.webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        // The error shows an alert; pressing its positive button still ends in cancel, so the page
        // never proceeds past a bad certificate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuestSession.idle();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void exitInTheGameShowsTheLogoutDialog() {
        final boolean[] exited = {false};
        // The exit action is passed in and must run only if the player confirms in the logout
        // dialog.
        WeldeNo.handleBackAction(game, () -> exited[0] = true);
        LogoutDialog dialog = waitForDialog(LogoutDialog.class);
        assertEquals("Leave the game?", ((TextView) view(dialog, "ch_text_message")).getText().toString());
        click(dialog, "ch_btn_cancel");
        assertFalse(dialog.isShowing());
        assertFalse(exited[0]);
    }

    @Test
    public void splashStartOpensTheSplash() {
        SplashActivity.start(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash sets one view as its whole content.
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        // Back is ignored on the splash, so it does not finish.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
