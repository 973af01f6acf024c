package com.weldeno.moduel.account;

import static com.weldeno.GuestSession.click;
import static com.weldeno.GuestSession.openAccountCentre;
import static com.weldeno.GuestSession.shown;
import static com.weldeno.GuestSession.type;
import static com.weldeno.GuestSession.view;
import static com.weldeno.GuestSession.waitFor;
import static com.weldeno.GuestSession.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.GuestSession;
import com.weldeno.internal.SessionManager;
import com.weldeno.ui.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private Activity game;

    @Before
    public void setUp() {
        // Each test gets a freshly logged-in guest and keeps the game activity for the later
        // calls.
        game = GuestSession.login();
    }

    @Test
    public void bindHintAfterGuestLoginLeadsToBindChoice() {
        BoundHintDialog hint = waitForDialog(BoundHintDialog.class);
        // On the hint, ch_btn_2 leads to the choice of an account type to bind and closes the
        // hint.
        click(hint, "ch_btn_2");
        BindAccountDialog choice = waitForDialog(BindAccountDialog.class);
        assertNull(shown(BoundHintDialog.class));
        assertEquals(View.VISIBLE, view(choice, "ch_view_google").getVisibility());
        // Choosing email from the choice opens the email-binding dialog.
        click(choice, "ch_view_email");
        assertNotNull(waitForDialog(BindEmailDialog.class));
    }

    @Test
    public void bindListBindsAndUnbindsGoogle() throws Exception {
        BoundHintDialog hint = waitForDialog(BoundHintDialog.class);
        // The box is ticked before closing with ch_btn_1, so no reminder is kept and the
        // showIfNeeded call below shows nothing.
        click(hint, "ch_chb_1");
        click(hint, "ch_btn_1");
        BoundHintDialog.showIfNeeded(game);
        assertNull("no remind is kept for this user", shown(BoundHintDialog.class));
        // Tapping the Google row starts the sign-in, and returnResult hands its result back to the
        // game activity. The test then waits until the session's bound_state equals
        // BindType.GOOGLE.
        row(openBindList(), "Google").performClick();
        GuestSession.returnResult(game);
        waitFor(() -> SessionManager.getInstance().getIntProperty("bound_state") == BindType.GOOGLE);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // Once reopened, the Google row reads Unbind, and tapping it asks for confirmation first.
        View google = row(openBindList(), "Google");
        assertEquals("Unbind", ((TextView) google.findViewById(id("bound"))).getText().toString());
        google.performClick();
        ConfirmDialog confirm = waitForDialog(ConfirmDialog.class);
        assertEquals("Unbind this account?", ((TextView) view(confirm, "ch_text_message")).getText().toString());
        // The count is taken before OK is tapped, so the wait below sees a new toast rather than
        // the earlier Success.
        int toasts = ShadowToast.shownToastCount();
        click(confirm, "ch_btn_ok");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // After the unbind the list is closed, and reopening it shows Not bound.
        assertNull(shown(BindDialog.class));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        TextView state = row(openBindList(), "Google").findViewById(id("bound"));
        assertEquals("Not bound", state.getText().toString());
    }

    @Test
    public void bindEmailThenModifyPasswordThenChangeEmail() throws Exception {
        click(waitForDialog(BoundHintDialog.class), "ch_btn_1");
        row(openBindList(), "Email").performClick();
        BindEmailDialog bind = waitForDialog(BindEmailDialog.class);
        // nanoTime gives each run a new address.
        String email = "g" + System.nanoTime() + "@mail.test";
        type(bind, "ch_edit_1", email);
        click(bind, "ch_text_send");
        waitFor(() -> StandIns.passport.lastCode(email) != null);
        type(bind, "ch_edit_2", StandIns.passport.lastCode(email));
        // The password is 17 characters (7 + 7 + 3), one over the limit, so the tap only raises
        // the length toast.
        type(bind, "ch_edit_3", "sewnqb5ouatsw4ezq");
        type(bind, "ch_edit_4", "sewnqb5ouatsw4ezq");
        click(bind, "ch_btn_1");
        assertTrue(ShadowToast.showedToast("Password must be at most 16 characters"));
        type(bind, "ch_edit_3", "secret1");
        type(bind, "ch_edit_4", "secret1");
        Thread.sleep(1000); // a second tap within 1 s is taken as a double tap
        click(bind, "ch_btn_1");
        // A successful bind shows up in the session's bound_email property.
        waitFor(() -> email.equals(SessionManager.getInstance().getProperty("bound_email")));

        // ch_layout_pwd is the password entry, and its code is sent to the bound email.
        click(openAccountCentre(game), "ch_layout_pwd");
        ModifyPasswordDialog modify = waitForDialog(ModifyPasswordDialog.class);
        click(modify, "ch_text_send");
        waitFor(() -> StandIns.passport.lastCode(email) != null);
        type(modify, "ch_edit_code", StandIns.passport.lastCode(email));
        type(modify, "ch_edit_pwd", "secret2");
        type(modify, "ch_edit_pwd2", "secret2");
        click(modify, "ch_btn_modify");
        waitFor(() -> shown(ModifyPasswordDialog.class) == null);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // From the password dialog, ch_btn_change leads to changing the email: one code goes to
        // the old address and another to the new one, and both are typed in.
        click(openAccountCentre(game), "ch_layout_pwd");
        click(waitForDialog(ModifyPasswordDialog.class), "ch_btn_change");
        ChangeEmailDialog change = waitForDialog(ChangeEmailDialog.class);
        String newEmail = "n" + email;
        click(change, "ch_text_send");
        waitFor(() -> StandIns.passport.lastCode(email) != null);
        type(change, "ch_edit_code", StandIns.passport.lastCode(email));
        type(change, "ch_edit_new_email", newEmail);
        click(change, "ch_text_send2");
        waitFor(() -> StandIns.passport.lastCode(newEmail) != null);
        type(change, "ch_edit_code2", StandIns.passport.lastCode(newEmail));
        click(change, "ch_btn_modify");
        waitFor(() -> newEmail.equals(SessionManager.getInstance().getProperty("bound_email")));

        // a login type that has no password here keeps the entry hidden, bound email or not
        SessionManager.getInstance().putProperty("login_type", 4);
        assertEquals(View.GONE, view(openAccountCentre(game), "ch_layout_pwd").getVisibility());
    }

    /**
     * Opens the account centre, taps its bound-accounts entry and returns the list dialog.
     */
    private BindDialog openBindList() {
        click(openAccountCentre(game), "ch_layout_bound");
        return waitForDialog(BindDialog.class);
    }

    /**
     * Builds each adapter row through getView and matches the text of its title view, failing the
     * test when no row has that title.
     */
    private View row(BindDialog list, String title) {
        ListView listView = view(list, "ch_list");
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (title.equals(((TextView) row.findViewById(id("title"))).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Resolves a view id by resource name in the game's package, for views inside list rows.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
