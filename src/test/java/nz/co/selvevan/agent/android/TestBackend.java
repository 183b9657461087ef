/*
 * Starts one BackendServer for the whole test JVM, points the app at it through the backend.url
 * property, and helps tests reach a signed-in state. freshStart clears the app's singletons by
 * reflection, and signedIn signs in over HTTP and hands the tokens to a new repository. idleUntil
 * and pumpUntil run Robolectric's main looper while the app's asynchronous work finishes.
 */
package nz.co.selvevan.agent.android;

import android.arch.lifecycle.LiveData;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.auth0.android.result.Credentials;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.agent.AgentListingsRepository;
import nz.co.selvevan.agent.android.data.agent.AgentProfileRepository;
import nz.co.selvevan.agent.android.data.agent.AgentStatsRepository;
import nz.co.selvevan.agent.android.data.cache.ListingCache;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.repository.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in, started once in-process on a free port, and the app pointed at it through
 * the backend.url setting. Call {@link #get()} before the app's classes first run.
 */
public final class TestBackend {

    /**
     * Shared by every test in the JVM; get is synchronized so that only one server starts.
     */
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port. The data file path is relative to the
                // test run's working directory.
                server = BackendServer.start(0, new File("stubs/backend-data.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Set after the server has started, so the URL carries the port actually chosen.
            System.setProperty("backend.url", server.getUrl());
        }
        return server;
    }

    /** Tokens from the stand-in's sign-in endpoint, as Lock would hand them over. */
    public static Credentials signIn(String email, String password) throws Exception {
        // Each call opens a new connection. An error status makes getInputStream throw an
        // IOException, which reaches the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(get().getUrl() + "/oauth/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject json = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Gson's get returns null for a missing field, so a reply that lacks any of these four
        // fields fails here.
        return new Credentials(json.get("id_token").getAsString(), json.get("access_token").getAsString(),
                json.get("token_type").getAsString(), null, json.get("expires_in").getAsLong());
    }

    /**
     * As a new start of the app's process: the backend is up and the app's singletons are
     * dropped, so the next use builds them again from the stored preferences. The local broadcast
     * manager goes too, with the receivers that earlier tests' screens left registered.
     */
    public static void freshStart() {
        get();
        // Only static fields typed as their own class are cleared, which is how these classes hold
        // their single instance; any other static state stays.
        try {
            for (Class<?> type : new Class<?>[] {AgentRepository.class, ListingCache.class, AgentStatsRepository.class,
                    AgentListingsRepository.class, AgentProfileRepository.class, UserActionReporter.class, ViewModelFactory.class,
                    LocalBroadcastManager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Jane, premium, signed in with a stored session: where the agent screens' tests begin. */
    public static void signedInAsJane() throws Exception {
        get().makePremium("A100");
        signedIn("jane.doe@agency.example", "jane-pass");
    }

    /**
     * A fresh start, then a sign-in through the app's repository as after Lock, so the session
     * and agent are stored as after an earlier sign-in. Returns the outcome.
     */
    public static Resource<UserSession> signedIn(String email, String password) throws Exception {
        freshStart();
        LiveData<Resource<UserSession>> session = ServiceFactory.createRepository(RuntimeEnvironment.getApplication())
                .login(signIn(email, password));
        // LiveData does its work only while it is observed, so this empty observer keeps it
        // active. Without one, the value could stay null until the timeout.
        session.observeForever(value -> { });
        // Success and error both end the wait; the caller checks which one came back.
        idleUntil(() -> session.getValue() != null && session.getValue().getStatus() != Status.LOADING);
        return session.getValue();
    }

    /** Runs the main looper until done holds, for at most twenty seconds. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time, so it still holds when the condition moves the
        // looper's own clock, as pumpUntil does.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets work on other threads, such as the HTTP calls, make progress
                // between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final check after the loop, so a condition met on the last pass still succeeds.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** As idleUntil, with the looper's clock moving on, so delays run and frames are laid out. */
    public static void pumpUntil(BooleanSupplier done) {
        idleUntil(() -> {
            // Each check first advances the looper clock by 50 ms, so a 2000 ms delay runs after
            // about 40 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
