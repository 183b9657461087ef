/*
 * Pager tile for total listing views, built from its own layout that adds an overlay. Besides the
 * three-page adapter and swipe tracking, it observes the agent's listings. When the list arrives
 * empty, it shows the overlay: tapping it opens the listings web page in a browser, and its close
 * button hides it.
 */
package nz.co.selvevan.agent.android.stats.tile.listingviewstats;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.stats.tile.StatsTilePagerFragment;

public class ListingViewStatsTilePagerFragment extends StatsTilePagerFragment {

	private ListingViewStatsTilePagerViewModel viewModel;

	private View overlayView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This layout must contain every ID the base initViews looks up, plus overlay_view.
		View view = inflater.inflate(R.layout.fragment_listing_stats_tile_pager, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titleView.setText(R.string.my_stats_tile_title_total_listing_views);
		viewPager.setAdapter(new ListingViewStatsPagerAdapter(getChildFragmentManager()));

		viewModel = getViewModel(ListingViewStatsTilePagerViewModel.class);
		viewModel.getListings().observe(this, resource -> {

			// A null resource or null data leaves the overlay in whatever state the layout or an
			// earlier update gave it.
			if (resource != null && resource.getData() != null) {

				// Only an empty list shows the overlay; a later non-empty list does not hide it
				// again.
				if (resource.getData().size() == 0) {
					overlayView.setVisibility(View.VISIBLE);
					// Tapping the overlay body starts an ACTION_VIEW intent, so whichever app
					// handles web links opens the page.
					overlayView.setOnClickListener(v -> {
						Intent browserIntent =
								new Intent(Intent.ACTION_VIEW, Uri.parse("https://agent-portal.example/Listings"));
						startActivity(browserIntent);
					});
					// Closing only hides the overlay; a later empty emission makes it visible
					// again.
					overlayView.findViewById(R.id.close_image_view).setOnClickListener(v -> overlayView.setVisibility(View.GONE));
				}
			}
		});
	}

	@Override
	protected void initViews(View view) {
		// The base views are bound first, then the overlay this layout adds.
		super.initViews(view);
		overlayView = view.findViewById(R.id.overlay_view);
	}

	@Override
	protected void trackPageSwipe() {
		// Uses its own action label so listing-tile swipes are reported apart from full profile
		// swipes.
		UserActionReporter.getInstance().trackAction(getActivity(), "agent", "load", "swipe.listings.tile");
	}

	private static class ListingViewStatsPagerAdapter extends FragmentPagerAdapter {

		public ListingViewStatsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Same page order as the base subtitles: 0 today, 1 week, 2 month.
			switch (position) {
				case 0:
					return ListingViewStatsTileFragment.newInstance(DateUtils.todayPair(),
							"day");
				case 1:
					return ListingViewStatsTileFragment.newInstance(DateUtils.lastSevenDaysPair(),
							"week");
				case 2:
					return ListingViewStatsTileFragment.newInstance(DateUtils.thisMonthPair(),
							"month");
				default:
					throw new IllegalArgumentException("Unexpected item position");
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
