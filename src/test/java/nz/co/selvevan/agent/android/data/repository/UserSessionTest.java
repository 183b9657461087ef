/*
 * Builds auth Credentials whose ID token carries a chosen JSON payload and checks what
 * UserSession.fromCredentials reads from it. It checks the admin flag, the role, the full name and
 * the email, and that malformed input gives null. withPayload places the payload as the middle
 * segment of a three-part, dot-separated token, between fixed first and last segments.
 */
package nz.co.selvevan.agent.android.data.repository;

import android.util.Base64;

import com.auth0.android.result.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private static Credentials withPayload(String payload) {
        // URL_SAFE with NO_PADDING and NO_WRAP gives base64url text with no '=' padding and no
        // newline, the form that JWT segments use.
        String body = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new Credentials("eyJhbGciOiJIUzI1NiJ9." + body + ".c2ln", "access", "Bearer", null, 3600L);
    }

    @Test
    public void adminRoleAnywhereGivesAdminWithNameAndEmail() {
        UserSession session = UserSession.fromCredentials(withPayload("{\"email\":\"ann@example.com\","
                + "\"https://selvevan.co.nz/roles\":[\"staff\",\"Admin\"],"
                + "\"https://selvevan.co.nz/user_metadata\":{\"first_name\":\"Ann\",\"last_name\":\"Lee\"}}"));

        assertTrue(session.isAdmin());
        // getRole returns the first role while isAdmin looks through all of them, so Admin in
        // second place still counts. The name joins first_name and last_name with a space.
        assertEquals("staff", session.getRole());
        assertEquals("Ann Lee", session.getName());
        assertEquals("ann@example.com", session.getEmail());
    }

    @Test
    public void agentRoleIsNotAdmin() {
        UserSession session = UserSession.fromCredentials(withPayload(
                "{\"email\":\"bob@example.com\",\"https://selvevan.co.nz/roles\":[\"agent\"]}"));

        assertFalse(session.isAdmin());
        assertEquals("agent", session.getRole());
    }

    @Test
    public void malformedTokenGivesNull() {
        // One token has no dot-separated segments, and the other decodes to text that is not JSON;
        // both give null instead of throwing.
        assertNull(UserSession.fromCredentials(
                new Credentials("not-a-jwt", "access", "Bearer", null, 3600L)));
        assertNull(UserSession.fromCredentials(withPayload("not json")));
    }
}
