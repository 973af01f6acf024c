/*
 * Checks the singleton LoginChannelState's per-channel answers against the filter string it is
 * given, either a JSON array of channel names or an empty string.
 */
package com.weldeno.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginChannelStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filterAllowsTheNamedChannelsAndTheFirstDecisionStays() {
        LoginChannelState state = LoginChannelState.getInstance();
        // Google and line are named, so those two checks pass while facebook and vk do not.
        state.setLoginFilter("[\"google\",\"line\"]");
        assertTrue(state.checkGoogleLogin(context));
        assertFalse(state.checkFacebookLogin(context));
        assertFalse(state.checkVkLogin(context));
        assertTrue(state.checkLineLogin(context));

        // A second filter naming the other two channels changes none of the answers, because the
        // results of the first checks are kept.
        state.setLoginFilter("[\"facebook\",\"vk\"]");
        assertTrue(state.checkGoogleLogin(context));
        assertFalse(state.checkFacebookLogin(context));
        assertFalse(state.checkVkLogin(context));
        assertTrue(state.checkLineLogin(context));
    }

    @Test
    public void emptyFilterAllowsAllButLine() {
        LoginChannelState state = LoginChannelState.getInstance();
        // With no names given, google, facebook and vk pass but line does not.
        state.setLoginFilter("");
        assertTrue(state.checkGoogleLogin(context));
        assertTrue(state.checkFacebookLogin(context));
        assertTrue(state.checkVkLogin(context));
        assertFalse(state.checkLineLogin(context));
    }
}
