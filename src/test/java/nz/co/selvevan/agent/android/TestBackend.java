package nz.co.selvevan.agent.android;

import android.os.Looper;

import com.auth0.android.result.Credentials;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in, started once in-process on a free port, and the app pointed at it through
 * the backend.url setting. Call {@link #get()} before the app's classes first run.
 */
public final class TestBackend {

    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0, new File("stubs/backend-data.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", server.getUrl());
        }
        return server;
    }

    /** Tokens from the stand-in's sign-in endpoint, as Lock would hand them over. */
    public static Credentials signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(get().getUrl() + "/oauth/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject json = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        return new Credentials(json.get("id_token").getAsString(), json.get("access_token").getAsString(),
                json.get("token_type").getAsString(), null, json.get("expires_in").getAsLong());
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
