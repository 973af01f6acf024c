/*
 * Tests HttpClient against the StandIns server through a game set up fresh by GameSession for each
 * test. The post helper sends a request and blocks in waitFor until one of the two callbacks has
 * fired, returning the error code, or 200 on success, with the message. The tests cover the
 * encoded body, the server's own error codes, the local codes for a non-envelope answer and for an
 * unreachable host, and a token that expires between calls.
 */
package com.weldeno.net;

import static com.weldeno.api.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldeno.api.GameSession;
import com.weldeno.api.WeldeNo;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.util.Crypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.StandIns;

/**
 * The transport rules every job rests on: signed and encrypted parameters, the {code, msg, data}
 * envelope with its local error codes, and the refresh-and-retry on a 206.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private Activity game;

    @Before
    public void setUp() {
        game = GameSession.newGame();
        GameSession.init(game);
    }

    /** {code, msg} of the answer to a request at this url. */
    private static Object[] post(RequestParams params) {
        final Object[] answer = new Object[2];
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only the code slot is set on success, and 200 serves as the marker that ends the
                // wait; the message slot stays null.
                answer[0] = 200;
            }

            @Override
            public void onError(int code, String msg) {
                answer[0] = code;
                answer[1] = msg;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer;
    }

    private static RequestParams event() {
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/event");
        params.putParam("event", "test");
        return params;
    }

    @Test
    public void parametersAreSignedWithTheAppKeyAndEncrypted() throws Exception {
        RequestParams params = event();
        String data = HttpClient.buildData(params);
        // Only letters, digits, '_' and '-' are allowed, so the encrypted body is URL-safe text
        // with no padding.
        assertTrue(data.matches("[A-Za-z0-9_-]+"));
        JSONObject sent = new JSONObject(Crypto.decrypt(data));
        assertEquals("test", sent.getString("event"));
        assertEquals(params.getParams().get("sn"), sent.getString("sn"));
        params.removeSignature();
        assertEquals(200, post(params)[0]);

        String appKey = LoginChannelState.getInstance().getAppKey();
        // With another app key the server rejects the signature with 403; finally puts the real
        // key back for later tests.
        LoginChannelState.getInstance().setAppKey("not-the-app-key");
        try {
            assertEquals(403, post(event())[0]);
        } finally {
            LoginChannelState.getInstance().setAppKey(appKey);
        }
    }

    @Test
    public void envelopeErrorsKeepTheServerCodeOrGetLocalOnes() throws Exception {
        RequestParams unknown = new RequestParams();
        unknown.setPassportPath("sdk/nothing");
        Object[] answer = post(unknown);
        assertEquals(404, answer[0]);
        // A server error keeps the server's code and message.
        assertTrue(((String) answer[1]).startsWith("Unknown request"));

        RequestParams page = new RequestParams();
        page.setUrl(System.getProperty(ApiUrls.SERVER_PROPERTY) + "web/kf");
        // web/kf answers with a page rather than the JSON envelope, which gives local code -4.
        answer = post(page);
        assertEquals(-4, answer[0]);
        assertTrue(((String) answer[1]).endsWith("(112)"));

        int closedPort;
        // Port 0 binds a free port; try-with-resources closes the socket again, so nothing listens
        // there and the connection fails with local code -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RequestParams unreachable = new RequestParams();
        unreachable.setUrl("http://localhost:" + closedPort + "/passport/sdk/event");
        assertEquals(-1, post(unreachable)[0]);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() {
        String userId = GameSession.login(game);
        String token = (String) SessionManager.getInstance().getProperty("token");
        // The server is told to expire this user's token, so the next call must refresh it before
        // it can succeed.
        StandIns.passport.expireToken(userId);
        assertEquals("ok", GameSession.updateLevel("Hero", 2));
        // A changed token in SessionManager shows the refresh ran before the retried request
        // returned "ok".
        assertNotEquals(token, SessionManager.getInstance().getProperty("token"));
    }
}
