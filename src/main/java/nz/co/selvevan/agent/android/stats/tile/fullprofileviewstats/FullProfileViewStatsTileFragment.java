/*
 * Tile showing full profile view counts. newInstance stores the date pair and granularity as
 * arguments. onActivityCreated picks this tile's view model before the base class loads and
 * observes it. A click publishes the tile's date pair to the navigation view model.
 */
package nz.co.selvevan.agent.android.stats.tile.fullprofileviewstats;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;

import nz.co.selvevan.agent.android.HMNavigationViewModel;
import nz.co.selvevan.agent.android.ViewModelFactory;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.stats.tile.StatsTileFragment;

public class FullProfileViewStatsTileFragment extends StatsTileFragment {

	public static FullProfileViewStatsTileFragment newInstance(HMDatePair datePair,
															   String granularity) {
		FullProfileViewStatsTileFragment fragment = new FullProfileViewStatsTileFragment();
		Bundle args = new Bundle();
		args.putParcelable("date_pair", datePair);
		args.putString("granularity", granularity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come before the super call, which reads viewModel straight away.
		viewModel = obtainViewModel(FullProfileViewStatsTileViewModel.class);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		ViewModelFactory viewModelFactory = ViewModelFactory.getInstance(getActivity().getApplication());
		// Scoped to the activity, not the fragment, so anything observing the same activity-scoped
		// navigation view model receives this date pair.
		ViewModelProviders.of(getActivity(), viewModelFactory)
				.get(HMNavigationViewModel.class)
				.getOpenFullProfileViews()
				.setValue((HMDatePair) getArguments().getParcelable("date_pair"));
	}
}
