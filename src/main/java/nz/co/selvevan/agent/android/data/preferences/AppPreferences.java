/*
 * Wraps several SharedPreferences files: auth credentials, the agent profile, recent searches,
 * per-agent and per-listing flags, and a session count. Credentials and profile are read once in
 * the constructor and kept in fields, and each setter writes the file and updates the field
 * together. Recent searches are stored as a JSON array of titles. addRecentSearch and
 * clearRecentSearches return deferred Completables that change the file and, on completion, push
 * the reloaded list into a BehaviorSubject exposed by getRecentSearches.
 */
package nz.co.selvevan.agent.android.data.preferences;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import com.auth0.android.result.Credentials;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    private final Context context;
    private Credentials credentials;
    private Agent agentProfile;
    /**
     * Set once at construction; true when no session has been counted yet.
     */
    private final MutableLiveData<Boolean> firstLaunch = new MutableLiveData<>();
    /**
     * Holds the latest recent-search list and replays it to each new subscriber; it is empty until
     * first filled.
     */
    private final BehaviorSubject<List<HMPropertyAddress>> recentSearches = BehaviorSubject.create();

    public static AppPreferences create(Context context) {
        return new AppPreferences(context);
    }

    private AppPreferences(Context context) {
        this.context = context;

        // Load auth data from preferences
        SharedPreferences authPrefs = context.getSharedPreferences("prefs_auth_0", Context.MODE_PRIVATE);
        // Credentials are rebuilt only when an access token is stored; missing strings come back
        // null and a missing expiry comes back as 0.
        if (authPrefs.getString("access_token", null) != null) {
            this.credentials = new Credentials(
                    authPrefs.getString("id_token", null),
                    authPrefs.getString("access_token", null),
                    authPrefs.getString("token_type", null),
                    authPrefs.getString("refresh_token", null),
                    authPrefs.getLong("expires_in", 0));
        } else {
            this.credentials = null;
        }

        // Load agent profile from preferences
        String agentProfileData = context.getSharedPreferences("prefs_agent_profile", Context.MODE_PRIVATE)
                .getString("agent_profile", "");
        // Agent.parse receives an empty string when no profile was ever saved.
        this.agentProfile = Agent.parse(agentProfileData);

        firstLaunch.setValue(getSessionCount() == 0);
    }

    public void setCredentials(Credentials credentials) {
        SharedPreferences authPrefs = context.getSharedPreferences("prefs_auth_0", Context.MODE_PRIVATE);
        // Null clears the whole auth file, so the next construction finds no access token and
        // loads null credentials.
        if (credentials == null) {
            authPrefs.edit().clear().apply();
        } else {
            // A null expiry is stored as 0, the same default the constructor reads back.
            authPrefs.edit().putString("id_token", credentials.getIdToken())
                    .putString("refresh_token", credentials.getRefreshToken())
                    .putString("access_token", credentials.getAccessToken())
                    .putString("token_type", credentials.getType())
                    .putLong("expires_in", credentials.getExpiresIn() == null ? 0 : credentials.getExpiresIn())
                    .apply();
        }
        this.credentials = credentials;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public Agent getAgentProfile() {
        return agentProfile;
    }

    public void setAgentProfile(Agent agentProfile) {
        SharedPreferences agentProfPrefs = context.getSharedPreferences("prefs_agent_profile", Context.MODE_PRIVATE);
        if (agentProfile == null) {
            agentProfPrefs.edit().clear().apply();
        } else {
            // The profile is stored as its toString text, so reading it back depends on
            // Agent.parse accepting that form.
            agentProfPrefs.edit().putString("agent_profile", agentProfile.toString()).apply();
        }
        this.agentProfile = agentProfile;
    }

    public MutableLiveData<Boolean> getFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Nothing is written until the Completable is subscribed. The list is re-emitted only after
     * the write completes; if writeSearch throws, the error goes to onError and nothing is
     * emitted.
     */
    public Completable addRecentSearch(HMPropertyAddress address) {
        return Completable
                .create(e -> writeSearch(address, e))
                .doOnComplete(this::emitSearchesAfterAdd);
    }

    private void writeSearch(HMPropertyAddress address, CompletableEmitter emitter) throws Exception {
        SharedPreferences searchPrefs = context.getSharedPreferences("prefs_latest_searches", Context.MODE_PRIVATE);

        List<HMPropertyAddress> searches = loadSearches();
        // Removing an equal entry first keeps each address once and moves a repeat to the front,
        // so [B, A] plus A gives [A, B]. The list has no size limit.
        searches.remove(address);
        searches.add(0, address);

        JSONArray array = new JSONArray();
        for (HMPropertyAddress entry : searches) {
            JSONObject json = new JSONObject();
            // Only the address text is stored, and loadSearches rebuilds each HMPropertyAddress
            // from it.
            json.put("json_key_search_title", entry.getAddress());
            array.put(json);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the reload in emitSearchesAfterAdd already sees the new list.
        searchPrefs.edit()
                .putString("prefs_key_latest_searches", array.toString())
                .apply();

        emitter.onComplete();
    }

    private void emitSearchesAfterAdd() throws Exception {
        recentSearches.onNext(loadSearches());
    }

    public Completable clearRecentSearches() {
        return Completable.create(this::clearSearchesAction)
                .doOnComplete(this::emitSearchesAfterClear);
    }

    private void clearSearchesAction(CompletableEmitter emitter) throws Exception {
        SharedPreferences searchPrefs = context.getSharedPreferences("prefs_latest_searches", Context.MODE_PRIVATE);
        searchPrefs.edit().remove("prefs_key_latest_searches").apply();

        emitter.onComplete();
    }

    private void emitSearchesAfterClear() throws Exception {
        // With the key removed, loadSearches returns an empty list, which subscribers receive.
        recentSearches.onNext(loadSearches());
    }

    public Observable<List<HMPropertyAddress>> getRecentSearches() {
        // Fills the subject from storage on first use, so a new subscriber gets the stored list
        // straight away.
        if (recentSearches.getValue() == null) {
            recentSearches.onNext(loadSearches());
        }

        return recentSearches;
    }

    private List<HMPropertyAddress> loadSearches() {
        SharedPreferences preferences = context.getSharedPreferences("prefs_latest_searches", Context.MODE_PRIVATE);

        List<HMPropertyAddress> searches = new ArrayList<>();
        String jsonData = preferences.getString("prefs_key_latest_searches", "");
        // An absent or empty value yields an empty list without parsing.
        if (!jsonData.isEmpty()) {
            try {
                // If the text does not parse as an array, the exception is swallowed and an empty
                // list is returned.
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); ++i) {
                    Object object = array.get(i);
                    if (object instanceof JSONObject) {
                        JSONObject json = (JSONObject) object;
                        // Entries that are not objects, or that have an empty title, are skipped.
                        if (!json.optString("json_key_search_title").isEmpty()) {
                            searches.add(new HMPropertyAddress(json.optString("json_key_search_title")));
                        }
                    }
                }
            } catch (JSONException ignored) {
                // No action required
            }
        }

        return searches;
    }

    public boolean isWelcomeBackShown(String agentId) {
        SharedPreferences prefs = context.getSharedPreferences("prefs_show_welcome_back", Context.MODE_PRIVATE);

        // Flags are stored per agent id and default to false; nothing here sets one back to false.
        return prefs.getBoolean("show_welcome_back_" + agentId, false);
    }

    public void setWelcomeBackShown(String agentId) {
        SharedPreferences prefs = context.getSharedPreferences("prefs_show_welcome_back", Context.MODE_PRIVATE);

        prefs.edit()
                .putBoolean("show_welcome_back_" + agentId, true)
                .apply();
    }

    public boolean isFeaturePropertyMarked(String listingNumber) {
        SharedPreferences prefs = context.getSharedPreferences("prefs_feature_property", Context.MODE_PRIVATE);

        // Same per-key pattern, keyed by listing number.
        return prefs.getBoolean("feature_property_" + listingNumber, false);
    }

    public void setFeaturePropertyMarked(String listingNumber) {
        SharedPreferences prefs = context.getSharedPreferences("prefs_feature_property", Context.MODE_PRIVATE);

        prefs.edit()
                .putBoolean("feature_property_" + listingNumber, true)
                .apply();
    }

    public int getSessionCount() {
        SharedPreferences prefs = context.getSharedPreferences("prefs_session_count", Context.MODE_PRIVATE);

        // Only read here; 0 when no count was ever stored, which makes firstLaunch true.
        return prefs.getInt("session_count", 0);
    }
}
