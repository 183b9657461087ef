/*
 * Exposes the agent's property listings to the listing-views pager tile. The repository is queried
 * once in the constructor, so every observer shares one LiveData for the life of the view model.
 */
package nz.co.selvevan.agent.android.stats.tile.listingviewstats;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import java.util.List;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.models.HMPropertyListing;

public class ListingViewStatsTilePagerViewModel extends HMViewModel {

	/**
	 * Final and assigned in the constructor, so getListings never returns null.
	 */
	private final LiveData<Resource<List<HMPropertyListing>>> listings;

	public ListingViewStatsTilePagerViewModel(Application application, AgentRepository agentRepository) {
		super(application, agentRepository);
		listings = agentRepository.getListings();
	}

	public LiveData<Resource<List<HMPropertyListing>>> getListings() {
		return listings;
	}
}
