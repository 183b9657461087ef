/*
 * fromCredentials splits the ID token, decodes its middle segment as JSON, and fills role, admin
 * flag, name and email from its claims. The other methods only return those fields.
 */
package nz.co.selvevan.agent.android.data.repository;

import android.util.Base64;

import com.auth0.android.result.Credentials;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User session details decoded from Auth0 credentials
 *
 */
public final class UserSession {

    private Credentials credentials;
    private String name;
    private String email;
    private String role;
    private boolean admin = false;

    private UserSession() {}

    /**
     * Decode JWT and obtain user details
     *
     * @param credentials user credentials
     * @return user session
     */
    public static UserSession fromCredentials(Credentials credentials) {
        // Every exception, including a null token, bad Base64 or bad JSON, is caught and turned
        // into a null session.
        try {
            UserSession userSession = new UserSession();
            userSession.credentials = credentials;

            // A JWT has header, payload and signature segments; a token with fewer than two
            // segments throws at the next line and ends in null.
            String[] parts = credentials.getIdToken().split("\\.");

            // URL_SAFE matches the Base64url alphabet that JWT segments use.
            byte[] data = Base64.decode(parts[1], Base64.URL_SAFE);

            JSONObject payload = new JSONObject(new String(data, "UTF-8"));

            JSONArray agentRoles = payload.optJSONArray("https://selvevan.co.nz/roles");
            // Role stays null when the claim is absent or empty. Admin becomes true if any entry
            // equals "admin" in any case, so ["agent", "Admin"] gives role "agent" and admin true.
            for (int i = 0; (agentRoles != null) && i < agentRoles.length(); i++) {
                if (i == 0) {
                    // Only the first role is kept
                    userSession.role = agentRoles.optString(i);
                }
                if (agentRoles.optString(i).equalsIgnoreCase("admin")) {
                    userSession.admin = true;
                }
            }

            JSONObject userMeta = payload.optJSONObject("https://selvevan.co.nz/user_metadata");
            if (userMeta != null) {
                // optString returns an empty string for a missing part, so a missing last name
                // leaves a trailing space.
                userSession.name = userMeta.optString("first_name") + " " + userMeta.optString("last_name");
            }

            // An empty string, not null, when the claim is absent.
            userSession.email = payload.optString("email");

            return userSession;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    /**
     * Package-private, so only code in this package can reach the raw credentials.
     */
    Credentials getCredentials() {
        return credentials;
    }
}
