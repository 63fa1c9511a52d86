/*
 * Checks that a user stored through AppDataHelper can log in only with the password given at
 * insert. A wrong password gives a null login and a false check, while the right one returns the
 * stored profile.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing2.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class AppDataHelperTest {

    @Test
    public void loginWithAWrongPasswordIsRefused() {
        AppDataHelper users = new AppDataHelper(RuntimeEnvironment.getApplication());
        UserProfile user = new UserProfile();
        user.setFirstName("Asha");
        user.setEmail("asha@shop.in");
        user.setPassword("secret1");
        users.insertUser(user);

        assertTrue(users.userExists("asha@shop.in"));
        // Each lookup keys on the inserted email, so a typo there would fail the existence check
        // first.
        assertNull(users.login("asha@shop.in", "secret2"));
        assertFalse(users.checkPassword("asha@shop.in", "secret2"));
        // Reading the first name shows that login returns the stored fields.
        assertEquals("Asha", users.login("asha@shop.in", "secret1").getFirstName());
    }
}
