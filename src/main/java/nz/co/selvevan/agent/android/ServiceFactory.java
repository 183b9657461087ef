/*
 * Builds an AgentRepository through its getInstance method, passing in preferences, a listing
 * cache, three session-backed repositories and eight Retrofit API proxies. Each proxy points at
 * its own base URL from AppConfig. The Retrofit proxies all come from one shared builder that uses
 * RxJava2 call adaptation and Gson conversion. Each of the three session repositories gets its own
 * AsyncHttpClient from sessionClient, but those clients share static state: a per-thread record of
 * the Authorization header just sent, and one process-wide record of the last token reported as
 * refused. Their interceptors use that state to broadcast HANDLER_TOKEN_EXPIRATION locally when a
 * 401 comes back, once per token while a receiver is listening.
 */
package nz.co.selvevan.agent.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.cache.ListingCache;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.data.agent.AgentListingsRepository;
import nz.co.selvevan.agent.android.data.agent.AgentProfileRepository;
import nz.co.selvevan.agent.android.data.agent.AgentStatsRepository;
import nz.co.selvevan.agent.android.data.listings.address.AddressSearchApi;
import nz.co.selvevan.agent.android.data.api.agent.AgentApi;
import nz.co.selvevan.agent.android.data.listings.branch.BranchApi;
import nz.co.selvevan.agent.android.data.listings.cards.CardsApi;
import nz.co.selvevan.agent.android.data.listings.listing.ListingDetailApi;
import nz.co.selvevan.agent.android.data.api.property.PropertyApi;
import nz.co.selvevan.agent.android.data.listings.property.PropertyDetailApi;
import nz.co.selvevan.agent.android.data.listings.suburb.SuburbApi;
import nz.co.selvevan.agent.android.helpers.AppConfig;

public class ServiceFactory {

    /**
     * Every call creates a fresh set of API proxies and three new session clients and hands them
     * to AgentRepository.getInstance, whatever getInstance then does with them.
     */
    public static AgentRepository createRepository(Context context) {

        // Create retrofit builder
        Retrofit.Builder builder = new Retrofit.Builder();
        // One call adapter instance is given to every build below, so every API interface can
        // declare RxJava2 return types.
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        // Likewise, one Gson converter serves every API for request and response bodies.
        GsonConverterFactory converterFactory = GsonConverterFactory.create();

        // Create API instances
        AddressSearchApi addressSearchApi = builder
                .baseUrl(AppConfig.addressSearchUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(AddressSearchApi.class);
        // The same builder is reused, and each baseUrl call replaces the previous URL, so each
        // build() targets only the URL set just before it.
        SuburbApi suburbApi = builder
                .baseUrl(AppConfig.suburbServiceUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(SuburbApi.class);
        // CardsApi is served from the property service URL.
        CardsApi cardsApi = builder
                .baseUrl(AppConfig.propertyServiceUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(CardsApi.class);
        ListingDetailApi listingDetailApi = builder
                .baseUrl(AppConfig.listingServiceUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(ListingDetailApi.class);
        // PropertyApi goes to the resolution service URL.
        PropertyApi propertyApi = builder
                .baseUrl(AppConfig.resolutionServiceUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(PropertyApi.class);
        // BranchApi uses the general API_URL rather than a service-specific one.
        BranchApi branchApi = builder
                .baseUrl(AppConfig.API_URL)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(BranchApi.class);
        // AgentApi is served from the sale service URL.
        AgentApi agentApi = builder
                .baseUrl(AppConfig.saleServiceUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(AgentApi.class);
        // PropertyDetailApi goes through the gateway URL.
        PropertyDetailApi propertyDetailApi = builder
                .baseUrl(AppConfig.gatewayUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build()
                .create(PropertyDetailApi.class);

        // Create AgentRepository
        return AgentRepository.getInstance(
                AppPreferences.create(context),
                ListingCache.getInstance(),
                AgentProfileRepository.getInstance(sessionClient(context)),
                AgentStatsRepository.getInstance(sessionClient(context)),
                AgentListingsRepository.getInstance(sessionClient(context)),
                addressSearchApi,
                suburbApi,
                cardsApi,
                listingDetailApi,
                propertyApi,
                branchApi,
                agentApi,
                propertyDetailApi);
    }

    /**
     * The Authorization each worker thread of the session's clients last sent. A client's
     * HttpContext is shared by its concurrent requests, so the request is not read from there.
     */
    private static final ThreadLocal<String> sentAuthorization = new ThreadLocal<>();

    /** The Authorization last told as refused, shared by the session's clients. */
    private static final AtomicReference<String> expiredAuthorization = new AtomicReference<>();

    /**
     * A client for the signed-in session's requests. A request refused as unauthorised (401)
     * with a given token tells the open dashboard that the token has expired. Once a receiver
     * has been told, later refusals of the same token stay silent; while none has, each refusal
     * tells again. Refusals of requests sent without a token stay silent.
     */
    private static AsyncHttpClient sessionClient(Context context) {
        // Each call makes a separate client object, so the three session repositories share only
        // the static token state above, not a client.
        AsyncHttpClient client = new AsyncHttpClient();
        // The interceptor methods live on the concrete client type, so the cast is needed, and it
        // throws ClassCastException if getHttpClient returns another type.
        DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();
        // Added after the client's own interceptor, which copies its headers into the request.
        httpClient.addRequestInterceptor((request, httpContext) -> {
            // Only the first Authorization header is read, and a request without one records null.
            Header authorization = request.getFirstHeader("Authorization");
            // Storing null explicitly matters because worker threads are reused: without it, a
            // tokenless request would inherit the previous request's token and could report its
            // refusal as an expiry.
            sentAuthorization.set(authorization != null ? authorization.getValue() : null);
        });
        httpClient.addResponseInterceptor((response, httpContext) -> {
            // This is read on the same worker thread that ran the request interceptor for this
            // exchange, so it is the token this request carried.
            String token = sentAuthorization.get();
            // Worked case: token A is refused while the stored value is null, so getAndSet stores
            // A and returns null, and the broadcast is sent. If a receiver took it, the next
            // refusal of A gets A back from getAndSet and stays silent. A later refusal of token B
            // gets A back, which differs, so it broadcasts again.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED && token != null
                    && !token.equals(expiredAuthorization.getAndSet(token))
                    && !LocalBroadcastManager.getInstance(context.getApplicationContext())
                            .sendBroadcast(new Intent("HANDLER_TOKEN_EXPIRATION"))) {
                // This is reached only when no receiver took the broadcast; resetting to null lets
                // the next refusal of this token broadcast again. compareAndSet leaves the value
                // alone if another thread has meanwhile stored a different token.
                expiredAuthorization.compareAndSet(token, null);
            }
        });
        return client;
    }
}
