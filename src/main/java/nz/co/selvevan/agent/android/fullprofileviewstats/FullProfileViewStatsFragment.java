/*
 * Builds the shared stats chart layout and hides the parts that belong to a single listing. It
 * then plugs in FullProfileViewStatsViewModel and its title before the base class takes over.
 */
package nz.co.selvevan.agent.android.fullprofileviewstats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.stats.StatsChartFragment;

/**
 * Full-profile-view chart that reuses the shared stats layout and hides its listing-specific parts.
 */
public class FullProfileViewStatsFragment extends StatsChartFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the shared layout. Each id below must exist in it, or
        // findViewById returns null and the call fails.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.layout_feature_listing).setVisibility(View.GONE);
        view.findViewById(R.id.layout_header).setVisibility(View.GONE);
        view.findViewById(R.id.image_view_cover).setVisibility(View.GONE);
        view.findViewById(R.id.text_view_featured).setVisibility(View.GONE);
        view.findViewById(R.id.text_view_address).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view model and title are set before super, so both are in place when the base
        // class's onActivityCreated runs.
        viewModel = getViewModel(FullProfileViewStatsViewModel.class);
        // viewModel and titleView are fields of StatsChartFragment; onActivityCreated runs after
        // onCreateView, so the layout's views exist by now.
        titleView.setText(R.string.full_profile_views);
        super.onActivityCreated(savedInstanceState);
    }
}
