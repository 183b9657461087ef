package nz.co.selvevan.agent.android;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import d.a.a.h;
import d.n;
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

public class ServiceFactory {

    public static AgentRepository createRepository(Context context) {

        // Create retrofit builder
        n.a_2 builder = new n.a_2();
        d.b.a.a_2 callAdapterFactory = d.b.a.a_2.a();
        h converterFactory = h.a();

        // Create API instances
        AddressSearchApi addressSearchApi = builder
                .a("https://address-search.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(AddressSearchApi.class);
        SuburbApi suburbApi = builder
                .a("https://the-esplanade.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(SuburbApi.class);
        CardsApi cardsApi = builder
                .a("https://property-service.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(CardsApi.class);
        ListingDetailApi listingDetailApi = builder
                .a("https://listing-service.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(ListingDetailApi.class);
        PropertyApi propertyApi = builder
                .a("https://resolution-service.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(PropertyApi.class);
        BranchApi branchApi = builder
                .a("https://api.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(BranchApi.class);
        AgentApi agentApi = builder
                .a("https://sale-service.listings.example/")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(AgentApi.class);
        // Unlike the other URLs, this one has no trailing slash.
        PropertyDetailApi propertyDetailApi = builder
                .a("https://gateway.listings.example")
                .a(callAdapterFactory)
                .a(converterFactory)
                .a()
                .a(PropertyDetailApi.class);

        // Create AgentRepository
        return AgentRepository.getInstance(
                AppPreferences.getInstance(context),
                ListingCache.getInstance(),
                AgentProfileRepository.getInstance(new AsyncHttpClient()),
                AgentStatsRepository.getInstance(new AsyncHttpClient()),
                AgentListingsRepository.getInstance(new AsyncHttpClient()),
                addressSearchApi,
                suburbApi,
                cardsApi,
                listingDetailApi,
                propertyApi,
                branchApi,
                agentApi,
                propertyDetailApi);
    }
}
