package nz.co.selvevan.agent.android.data.agent;

import cz.msebera.android.httpclient.Header;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.auth0.android.result.Credentials;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.data.repository.ErrorType;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.models.HMPropertyListing;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the property listings of an agent from the API.
 */
public class AgentListingsRepository {

    /**
     * Set once inside the double-checked lock in getInstance; volatile ensures other threads only
     * see a fully constructed instance.
     */
    private static volatile AgentListingsRepository instance;

    private AsyncHttpClient client;
    /**
     * The %s is filled with agentId on every fetch, so setAgentId must be called first; a null id
     * is formatted as "null".
     */
    private String listingsUrlFormat = AppConfig.propertyServiceUrl + "agents/%s/listings/cards";

    private String agentId;

    private AgentListingsRepository(AsyncHttpClient client) {
        this.client = client;
        // 40000 ms, so a request may wait up to 40 seconds before failing.
        this.client.setTimeout(40000);
    }

    /**
     * Retrieve a singleton instance of the listings repository.
     * @param client The client responsible for making API requests.
     * @return A singleton instance of the listings repository.
     */
    public static AgentListingsRepository getInstance(AsyncHttpClient client) {
        // The client argument is used only by the first call; later calls return the existing
        // instance and ignore it.
        if (instance == null) {
            synchronized (AgentProfileRepository.class) {
                if (instance == null) {
                    instance = new AgentListingsRepository(client);
                }
            }
        }

        return instance;
    }

    /**
     * Sets the set of credentials to be used when fetching the listings.
     * @param credentials Credentials retrieved from the Auth0 API.
     */
    public void setAuthCredentials(Credentials credentials) {

        // Every header on the shared client is cleared, not only Authorization, so passing null
        // leaves later requests without a token.
        client.removeAllHeaders();
        if (credentials != null) {
            client.addHeader("Authorization", "Bearer " + credentials.getAccessToken());
        }
    }

    /**
     * Sets the agent id to be used when fetching the listings.
     * @param agentId The agent id.
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Makes an API request to fetch the property listings of an agent.
     * @return The LiveData object which contains the list of property listings.
     */
    public LiveData<Resource<List<HMPropertyListing>>> fetchListings() {

        final MutableLiveData<Resource<List<HMPropertyListing>>> result = new MutableLiveData<>();
        // LiveData.setValue needs the main thread, so this method and the callbacks below must run
        // there.
        result.setValue(Resource.loading(null));

        String listingsUrl = String.format(listingsUrlFormat, agentId);

        client.get(listingsUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                List<HMPropertyListing> agentListings = new ArrayList<>();

                // A missing or null "cards" key gives an empty success list, not an error.
                if (!response.isNull("cards")) {

                    JSONArray cards = response.optJSONArray("cards");

                    for (int i = 0; i < cards.length(); i++) {
                        JSONObject rawListing = cards.optJSONObject(i);

                        // Listings keep the order of the server's array.
                        HMPropertyListing listing = new HMPropertyListing(rawListing);
                        agentListings.add(listing);
                    }
                }

                result.setValue(Resource.success(agentListings));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // The raw response text becomes the error message.
                result.setValue(Resource.error(ErrorType.API_ERROR.withMessage(responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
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
}
