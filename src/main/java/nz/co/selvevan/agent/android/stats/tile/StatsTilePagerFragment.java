/*
 * Builds the header of a swipeable three-page stats tile: a title, a date subtitle, a page
 * indicator and a ViewPager. initViews binds the views and adds a page listener that moves the
 * indicator, switches the subtitle between today, last 7 days and this month, and then calls
 * trackPageSwipe. Subclasses set the title and the adapter, and their page order must match this
 * subtitle mapping.
 */
package nz.co.selvevan.agent.android.stats.tile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.PageIndicatorView;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;

public abstract class StatsTilePagerFragment extends BaseFragment {

	protected PageIndicatorView pageIndicator;
	protected TextView titleView;
	protected TextView dateView;
	protected ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stats_tile_pager, container, false);
		initViews(view);
		return view;
	}

	protected void initViews(View view) {
		titleView = view.findViewById(R.id.text_view_title);
		dateView = view.findViewById(R.id.text_view_date);
		pageIndicator = view.findViewById(R.id.indicator);
		viewPager = view.findViewById(R.id.view_pager);

		// The subtitle starts at page 0's text because the listener only reacts to later
		// selections.
		dateView.setText(R.string.my_stats_tile_subtitle_today);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageIndicator.setSelection(position);
				// Only positions 0 to 2 are mapped; an adapter with more pages would hit the
				// default branch and throw.
				switch (position) {
					case 0:
						dateView.setText(R.string.my_stats_tile_subtitle_today);
						break;
					case 1:
						dateView.setText(R.string.my_stats_tile_subtitle_last_7_days);
						break;
					case 2:
						dateView.setText(R.string.my_stats_tile_subtitle_this_month);
						break;
					default:
						throw new IllegalArgumentException("Unexpected ViewPager position");
				}

				trackPageSwipe();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected abstract void trackPageSwipe();
}
