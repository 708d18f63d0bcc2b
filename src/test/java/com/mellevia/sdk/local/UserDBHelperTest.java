/*
 * Checks UserDBHelper's stored account list under Robolectric. Helpers add a LoginUserInfo built
 * from three strings and join the listed names in list order. One test walks adding, updating,
 * re-adding and deleting through the shared application Context.
 */
package com.mellevia.sdk.local;

import android.content.Context;

import com.mellevia.sdk.moduel.login.LoginUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserDBHelperTest {
    private final Context c = RuntimeEnvironment.getApplication();

    private void add(String name, String pw, String at) {
        LoginUserInfo u = new LoginUserInfo();
        u.userName = name;
        u.passwd = pw;
        u.autoToken = at;
        UserDBHelper.addUser(c, u);
    }

    /**
     * Each name is followed by one space, so two accounts give "b a " and an empty list gives "".
     */
    private String names() {
        StringBuilder sb = new StringBuilder();
        for (LoginUserInfo u : UserDBHelper.getUserList(c)) {
            sb.append(u.userName).append(' ');
        }
        return sb.toString();
    }

    /** Accounts are listed newest first; an update or a repeated add moves one to the front; delete removes it. */
    @Test
    public void accounts() {
        add("a", "p1", "ta");
        add("b", "p2", "tb");
        assertEquals("b a ", names());
        LoginUserInfo a = UserDBHelper.getUser(c, "a");
        a.passwd = "p3";
        UserDBHelper.updateUser(c, a);
        assertEquals("a b ", names());
        // Reloading shows that updateUser kept the auto token ta while it replaced the password.
        a = UserDBHelper.getUser(c, "a");
        assertEquals("p3", a.passwd);
        assertEquals("ta", a.autoToken);
        // Adding b again with a new token replaces its row rather than listing b twice.
        add("b", "p2", "tb2");
        assertEquals("b a ", names());
        assertEquals("tb2", UserDBHelper.getUser(c, "b").autoToken);
        UserDBHelper.deleteUser(c, "b");
        assertEquals("a ", names());
        assertNull(UserDBHelper.getUser(c, "b"));
    }
}
