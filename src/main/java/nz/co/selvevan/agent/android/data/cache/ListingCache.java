/*
 * Holds process-wide, in-memory LiveData holders for listing data: one list of listings, plus view
 * counts, full-profile view counts, listing counts and view stats per date range. Callers look up
 * a holder by HMDatePair and store one after creating it. clear drops everything at once.
 */
package nz.co.selvevan.agent.android.data.cache;

import android.arch.lifecycle.LiveData;

import java.util.HashMap;
import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public final class ListingCache {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ListingCache instance;

    private LiveData<Resource<List<HMPropertyListing>>> listings = null;
    /**
     * Maps keyed by date range; lookups use HMDatePair's equals and hashCode, so an equal pair
     * built elsewhere finds the same entry.
     */
    private final HashMap<HMDatePair, LiveData<Resource<Integer>>> profileViewCounts = new HashMap<>();
    private final HashMap<HMDatePair, LiveData<Resource<Integer>>> fullProfileViewCounts = new HashMap<>();
    private final HashMap<HMDatePair, LiveData<Resource<Integer>>> listingCounts = new HashMap<>();
    private final HashMap<HMDatePair, LiveData<Resource<List<ListingViewStat>>>> listingViewStats = new HashMap<>();

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one. The lock is taken on the AgentRepository
     * class object.
     */
    public static ListingCache getInstance() {
        if (instance == null) {
            synchronized (AgentRepository.class) {
                if (instance == null) {
                    instance = new ListingCache();
                }
            }
        }
        return instance;
    }

    private ListingCache() { }

    public LiveData<Resource<List<HMPropertyListing>>> getListings() {
        return listings;
    }

    public void setListings(LiveData<Resource<List<HMPropertyListing>>> listings) {
        this.listings = listings;
    }

    /**
     * Returns null when nothing is cached for the range; the other keyed getters behave the same
     * way.
     */
    public LiveData<Resource<Integer>> getProfileViewCounts(HMDatePair key) {
        return profileViewCounts.get(key);
    }

    /**
     * Replaces any holder already stored under an equal key.
     */
    public void setProfileViewCounts(HMDatePair key, LiveData<Resource<Integer>> counts) {
        this.profileViewCounts.put(key, counts);
    }

    public LiveData<Resource<Integer>> getFullProfileViewCounts(HMDatePair key) {
        return fullProfileViewCounts.get(key);
    }

    public void setFullProfileViewCounts(HMDatePair key, LiveData<Resource<Integer>> counts) {
        this.fullProfileViewCounts.put(key, counts);
    }

    public LiveData<Resource<Integer>> getListingCounts(HMDatePair key) {
        return listingCounts.get(key);
    }

    public void setListingCounts(HMDatePair key, LiveData<Resource<Integer>> counts) {
        this.listingCounts.put(key, counts);
    }

    public LiveData<Resource<List<ListingViewStat>>> getListingViewStats(HMDatePair key) {
        return listingViewStats.get(key);
    }

    public void setListingViewStats(HMDatePair key, LiveData<Resource<List<ListingViewStat>>> viewStats) {
        this.listingViewStats.put(key, viewStats);
    }

    /**
     * Empties every cache, so later getter calls return null until holders are set again.
     */
    public void clear() {
        listings = null;
        profileViewCounts.clear();
        fullProfileViewCounts.clear();
        listingCounts.clear();
        listingViewStats.clear();
    }
}
