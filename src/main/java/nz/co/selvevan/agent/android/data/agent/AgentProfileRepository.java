/*
 * Fetches agent profiles and agent search results from the API and returns each result as LiveData
 * holding a Resource. Every fetch method first publishes a loading Resource, then sends one
 * asynchronous GET, and its response handler replaces the loading value with success or error. One
 * shared AsyncHttpClient is fixed at the first getInstance call and carries the bearer header that
 * setCredentials installs. fetchAgentById and searchAgents send whatever header that client holds
 * at the time. fetchCurrentAgent instead takes credentials directly. LiveData.setValue requires
 * the main thread, so the fetch methods are meant to be called from it.
 */
package nz.co.selvevan.agent.android.data.agent;

import cz.msebera.android.httpclient.Header;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.auth0.android.result.Credentials;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.ErrorType;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.models.NamedReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentProfileRepository {

    /**
     * Shared by fetchAgentById and searchAgents. setCredentials rewrites its headers, so every
     * caller of this singleton sends the same Authorization header.
     */
    private AsyncHttpClient httpClient;

    private static final String USER_PROFILE_URL = AppConfig.API_URL + "v1/users/agent";
    private static final String AGENTS_URL = AppConfig.API_URL + "v1/agents";
    private static final String ADMIN_AGENT_URL_FORMAT = AppConfig.API_URL + "v1/admin/agents/%s";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AgentProfileRepository INSTANCE = null;

    private AgentProfileRepository(AsyncHttpClient httpClient) {
        this.httpClient = httpClient;
        // 40 seconds converted to 40000 ms. It is set on the injected client object itself, so the
        // caller's reference sees the same timeout.
        this.httpClient.setTimeout((int) TimeUnit.SECONDS.toMillis(40));
    }

    /**
     * Only the first call builds the instance. The httpClient argument of any later call is
     * ignored, and the first client stays in use.
     */
    public static AgentProfileRepository getInstance(AsyncHttpClient httpClient) {
        if (INSTANCE == null) {
            synchronized (AgentProfileRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgentProfileRepository(httpClient);
                }
            }
        }
        return INSTANCE;
    }

    public void setCredentials(Credentials credentials) {
        // Clearing first means a second call replaces the token rather than adding a second
        // Authorization header. Passing null leaves the client with no headers at all.
        httpClient.removeAllHeaders();
        if (credentials != null) {
            httpClient.addHeader("Authorization", "Bearer " + credentials.getAccessToken());
        }
    }

    public LiveData<Resource<Agent>> fetchCurrentAgent(Credentials credentials) {

        MutableLiveData<Resource<Agent>> result = new MutableLiveData<>();
        // Set synchronously before the request starts, so an observer attached to the returned
        // LiveData sees loading first.
        result.setValue(Resource.loading(null));

        // Uses a separate client so the shared client's headers are left untouched
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout((int) TimeUnit.SECONDS.toMillis(40));
        if (credentials != null) {
            httpClient.addHeader("Authorization", "Bearer " + credentials.getAccessToken());
        }

        httpClient.get(USER_PROFILE_URL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // isNull is true both when the key is absent and when it holds JSON null. Either
                // case reports UNABLE_TO_PARSE_USER_PROFILE instead of building an Agent.
                if (!response.isNull("agent")) {
                    JSONObject agentJson = response.optJSONObject("agent");
                    Agent agent = new Agent(agentJson);
                    result.setValue(Resource.success(agent));

                } else {
                    result.setValue(Resource.error(ErrorType.UNABLE_TO_PARSE_USER_PROFILE, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The three onFailure overloads cover a plain-text body, a JSON object body and a
                // JSON array body. Each maps to API_ERROR with that body as its message.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // String.valueOf turns a failure with no JSON body into the message text "null"
                // instead of throwing.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));

            }
        });

        return result;
    }

    public LiveData<Resource<Agent>> fetchAgentById(String agentId) {

        MutableLiveData<Resource<Agent>> result = new MutableLiveData<>();
        result.setValue(Resource.loading(null));

        // String.format inserts agentId as it is, so a null id becomes the path segment "null".
        // The shared client is used, so the request carries the header from the last
        // setCredentials call.
        httpClient.get(String.format(ADMIN_AGENT_URL_FORMAT, agentId), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (!response.isNull("agent")) {
                    JSONObject agentJson = response.optJSONObject("agent");
                    Agent agent = new Agent(agentJson);
                    result.setValue(Resource.success(agent));

                } else {
                    result.setValue(Resource.error(ErrorType.UNABLE_TO_PARSE_USER_PROFILE, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));

            }
        });

        return result;
    }

    public LiveData<Resource<List<NamedReference>>> searchAgents(String term) {

        MutableLiveData<Resource<List<NamedReference>>> result = new MutableLiveData<>();
        result.setValue(Resource.loading(null));

        RequestParams requestParams = new RequestParams();
        // Sent as query parameters. For example, term "smith" gives search_term=smith&limit=25.
        requestParams.put("search_term",term);
        requestParams.put("limit", 25);

        httpClient.get(AGENTS_URL + "/search", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                List<NamedReference> agents = new ArrayList<>();
                JSONArray jsonArray = response.optJSONArray("agents");

                // The null check in the loop condition makes a response without an agents array
                // succeed with an empty list rather than fail.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject agentObject = jsonArray.optJSONObject(i);
                    NamedReference agent = new NamedReference(agentObject);
                    agents.add(agent);
                }

                result.setValue(Resource.success(agents));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(errorResponse.toString()), null));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(String.valueOf(errorResponse)), null));

            }
        });

        return result;
    }

}
