/*
 * A swipeable pager of three profile-view tiles covering today, the last seven days and this
 * month. The base pager fragment supplies the title and pager views. This subclass sets the title
 * text and the adapter, and reports swipes.
 */
package nz.co.selvevan.agent.android.stats.tile.profileviewstats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.stats.tile.StatsTilePagerFragment;

public class ProfileViewStatsTilePagerFragment extends StatsTilePagerFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleView.setText(R.string.profile_views);

		// The child fragment manager makes this fragment, not the activity, the owner of the tile
		// fragments.
		viewPager.setAdapter(new ProfileViewStatsPagerAdapter(getChildFragmentManager()));
	}

	@Override
	protected void trackPageSwipe() {
		// Category, action and label are fixed strings; the label is what marks these swipes as
		// coming from the profile tile.
		UserActionReporter.getInstance().trackAction(getActivity(), "agent", "load", "swipe.profile.tile");
	}

	private static class ProfileViewStatsPagerAdapter extends FragmentPagerAdapter {

		public ProfileViewStatsPagerAdapter(FragmentManager fm) {
			// FragmentPagerAdapter keeps each page fragment in the manager and calls getItem only
			// once per position, so each page's date pair is computed when that page is first
			// created.
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page order must match the subtitles in StatsTilePagerFragment. The granularity
			// string is passed on to loadStats.
			switch (position) {
				case 0:
					return ProfileViewStatsTileFragment.newInstance(DateUtils.todayPair(),
							"day");
				case 1:
					return ProfileViewStatsTileFragment.newInstance(DateUtils.lastSevenDaysPair(),
							"week");
				case 2:
					return ProfileViewStatsTileFragment.newInstance(DateUtils.thisMonthPair(),
							"month");
				default:
					throw new IllegalArgumentException("Unexpected item position");
			}
		}

		@Override
		public int getCount() {
			// Must stay 3, because onPageSelected throws for any position above 2.
			return 3;
		}
	}
}
