/*
 * Sends tracking events for user actions to a remote endpoint. trackAction builds one JSON object
 * from its arguments and adds the signed-in user's email and role, plus the current agent's id,
 * name and role, when the repository already holds them. It then wraps that object in an array and
 * hands it to postActions. postActions posts {"user_actions": [...]} as JSON to the configured URL
 * followed by a per-install id kept in preferences. Errors while building the JSON are printed and
 * dropped, so callers get no signal back.
 */
package nz.co.selvevan.agent.android.api;

import cz.msebera.android.httpclient.entity.StringEntity;

import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import nz.co.selvevan.agent.android.ServiceFactory;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.UserSession;
import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.helpers.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionReporter {

    /**
     * Base endpoint; the per-install id is appended to it as the final path segment.
     */
    private String baseUrl = AppConfig.USER_ACTIONS_URL;
    /**
     * One async client serves every post made through the singleton.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    private static UserActionReporter instance;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * build one.
     */
    public static synchronized UserActionReporter getInstance() {
        if (instance == null) {
            instance = new UserActionReporter();
        }
        return instance;
    }

    /**
     * Send user actions to server for tracking
     */
    private void postActions(Activity caller, JSONArray userActions) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_actions", userActions);

            StringEntity entity = new StringEntity(payload.toString());

            // The id is created once per install and then reused, so every event from this device
            // goes to the same path, baseUrl + "/" + a random UUID string.
            String uuid = PreferencesHelper.getPreference(caller, "uuid");
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                PreferencesHelper.setPreference(caller, "uuid", uuid);
            }

            // Posting is asynchronous, and the plain response handler means the server's reply is
            // not acted on here.
            httpClient.post(caller, baseUrl + "/" + uuid, entity, "application/json", new JsonHttpResponseHandler());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void trackAction(Activity caller, String key, String action, String uiSource) {
        JSONObject actionData = new JSONObject();
        try {
            actionData.put("key", key);
            actionData.put("action", action);
            actionData.put("ui_source", uiSource);
            actionData.put("source", "androidAgentApp");

            AgentRepository agentRepository = ServiceFactory.createRepository(caller);
            // getValue reads only the LiveData's current value, which is null when nothing has
            // been set yet; in that case no user block is added.
            Resource<UserSession> userSession = agentRepository.getSession().getValue();

            if (userSession != null) {
                UserSession session = userSession.getData();

                // The user block is added only when there is a session with a non-empty email.
                if (session != null && !TextUtils.isEmpty(session.getEmail())) {
                    JSONObject user = new JSONObject();
                    user.put("user_name", session.getEmail());
                    user.put("user_role", session.getRole());
                    actionData.put("user", user);
                }
            }

            // Agent fields are added only when an agent is already loaded; otherwise the event is
            // sent without them.
            Resource<Agent> agent = agentRepository.getAgentLiveData().getValue();

            if (agent != null) {
                Agent agentData = agent.getData();

                if (agentData != null) {
                    actionData.put("agentId", agentData.getId());
                    actionData.put("agentName", agentData.getName());
                    actionData.put("agentRole", agentData.getRole());
                }
            }

            // postActions takes an array, so the single event goes out as a one-element array.
            JSONArray actions = new JSONArray();
            actions.put(actionData);
            postActions(caller, actions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
