/*
 * Checks UserStore's stored accounts, which are keyed by userId: insert, update and delete, and a
 * list that is newest first and capped at ten. account builds a SourceEntry with the four fields
 * the store is checked on.
 */
package com.weldeno.moduel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.weldeno.internal.common.SourceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static SourceEntry account(String id, String name, String pwd, int type) {
        SourceEntry e = new SourceEntry();
        e.userId = id;
        e.userName = name;
        e.password = pwd;
        e.loginType = type;
        return e;
    }

    @Test
    public void insertKeepsAnExistingAccountAndUpdateRewritesIt() {
        // A second insert with the same userId leaves the first row's name and password in place.
        UserStore.insertUser(context, account("7", "amy", "p1", 2));
        UserStore.insertUser(context, account("7", "bob", "p2", 3));
        SourceEntry stored = UserStore.getUser(context, "7");
        assertEquals("amy", stored.userName);
        assertEquals("p1", stored.password);

        // updateUser rewrites the name, the password and the loginType.
        UserStore.updateUser(context, account("7", "amy2", "p3", 4));
        stored = UserStore.getUser(context, "7");
        assertEquals("amy2", stored.userName);
        assertEquals("p3", stored.password);
        assertEquals(4, stored.loginType);

        UserStore.deleteUser(context, "7");
        assertNull(UserStore.getUser(context, "7"));
        // With the last account deleted, the list comes back as null rather than empty.
        assertNull(UserStore.getUserList(context));
    }

    @Test
    public void listIsNewestFirstAndKeepsTenDroppingTheOldest() throws InterruptedException {
        // Eleven inserts are made 2 ms apart so each gets its own date. The oldest, u1, is
        // dropped, which leaves u11 down to u2.
        for (int i = 1; i <= 11; i++) {
            UserStore.insertUser(context, account("u" + i, "name" + i, "pw", 2));
            Thread.sleep(2); // the date column is the wall clock in ms
        }
        List<SourceEntry> list = UserStore.getUserList(context);
        assertEquals(10, list.size());
        assertEquals("u11", list.get(0).userId);
        assertEquals("u2", list.get(9).userId);
        assertNull(UserStore.getUser(context, "u1"));

        // A login updates the account's date, so it comes first again.
        UserStore.updateUser(context, UserStore.getUser(context, "u2"));
        assertEquals("u2", UserStore.getUserList(context).get(0).userId);
    }
}
