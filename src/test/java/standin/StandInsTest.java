package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldeno.context.AppContext;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.game.GameRequest;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.moduel.login.UserInfo;
import com.weldeno.net.HttpClient2;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.net.SyncResult;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandInsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static SyncResult<JSONObject> init() {
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/init");
        return HttpClient2.postSync(params);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        SyncResult<JSONObject> signed = init();
        assertEquals(200, signed.code);
        assertFalse(signed.data.optString("kf").isEmpty());

        LoginChannelState state = LoginChannelState.getInstance();
        String appKey = state.getUserName();
        state.setUserName("another-key");
        try {
            assertEquals(403, init().code);
        } finally {
            state.setUserName(appKey);
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        LoginChannelState.getInstance().setToken("standin-test-device");
        RequestParams guest = new RequestParams();
        guest.setPassportPath("login/guestLogin");
        JSONObject user = HttpClient2.postSync(guest).data;
        SessionManager.getInstance().saveLoginResult(new UserInfo(user));
        SourceEntry stored = new SourceEntry();
        stored.sourceName = user.optString("userid");
        stored.sourceUrl = user.optString("username");
        stored.sourceTag = user.optString("cp");
        stored.sourceWeight = 3;
        // The refresh reads the stored credential through AppContext, which keeps the first test's app.
        UserStore.insertUser(AppContext.getContext(), stored);
        StandIns.passport.expireToken(null);

        final String[] result = new String[1];
        GameRequest.requestRoleLevel(new ResultCallback<String>() {
            @Override
            public void onSuccess(String ignored) {
                result[0] = "ok";
            }

            @Override
            public void onError(int code, String msg) {
                result[0] = code + " " + msg;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok", result[0]);
        assertNotEquals(user.optString("token"), SessionManager.getInstance().getProperty("token"));
    }
}
