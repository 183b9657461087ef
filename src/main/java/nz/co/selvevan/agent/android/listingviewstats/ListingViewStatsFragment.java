/*
 * Shows view statistics for one property listing, taken from the activity intent's "listing"
 * extra, on top of the chart behaviour inherited from StatsChartFragment. onCreateView finds the
 * header and feature views. onActivityCreated fills those views from the listing, gives the
 * listing to ListingViewStatsViewModel and, on first creation, seeds a default date range before
 * the superclass runs. The feature button opens FeaturePropertyActivity and reports the click.
 * onResume greys the button out once preferences mark the listing as submitted for featuring.
 */
package nz.co.selvevan.agent.android.listingviewstats;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.featureproperty.FeaturePropertyActivity;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.stats.StatsChartFragment;

public class ListingViewStatsFragment extends StatsChartFragment {

    private ViewGroup featureLayout;
    private Button featureButton;

    private ViewGroup headerLayout;
    private ImageView coverImage;
    private TextView featuredLabel;
    private TextView addressLabel;

    private HMPropertyListing listing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view comes from the superclass, and the lookups below expect its layout to contain
        // these ids.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        featureLayout = (ViewGroup) view.findViewById(R.id.layout_feature_listing);
        featureButton = (Button) view.findViewById(R.id.button_feature_listing);

        headerLayout = (ViewGroup) view.findViewById(R.id.layout_header);
        coverImage = (ImageView) view.findViewById(R.id.image_view_cover);
        featuredLabel = (TextView) view.findViewById(R.id.text_view_featured);
        addressLabel = (TextView) view.findViewById(R.id.text_view_address);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // viewModel and titleView are inherited fields, and both are set before
        // super.onActivityCreated runs at the end of this method.
        viewModel = getViewModel(ListingViewStatsViewModel.class);
        titleView.setText(R.string.listing_views);

        // If there is no listing extra, the header stays empty, the view model gets no listing and
        // no default range is seeded.
        listing = getActivity().getIntent().getParcelableExtra("listing");
        if (listing != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Transition names exist only from Lollipop on, and the name is unique per
                // listing; for example, id 42 gives "42_header".
                headerLayout.setTransitionName(listing.getId() + "_header");
            }
            Glide.with(getContext()).load(listing.coverImageUrl).into(coverImage);
            // The offer to feature the listing and the featured label are never both shown: a
            // featured listing hides the offer and shows the label.
            featureLayout.setVisibility(listing.isFeatured() ? View.GONE : View.VISIBLE);
            featuredLabel.setVisibility(listing.isFeatured() ? View.VISIBLE : View.GONE);
            addressLabel.setText(listing.address);

            ((ListingViewStatsViewModel) viewModel).setListing(listing);

            featureButton.setOnClickListener(this::onFindOutMoreClicked);
        }

        // The default range is seeded only on first creation, since restored state keeps its own
        // saved range. The range runs from the listing's date to the start of today; for example,
        // a listing dated five days ago gives five days that end at midnight today.
        if (savedInstanceState == null && listing != null) {
            savedInstanceState = new Bundle();

            // Copying the listing's Date means the range does not share that mutable object with
            // the listing.
            Pair<Date, Date> dateRange = new Pair<>(new Date(listing.getDate().getTime()),
                    DateUtils.startOfToday().getTime());

            // The range is stored under "date_range" in a new bundle, which the superclass then
            // receives as if it were saved state.
            savedInstanceState.putParcelable("date_range", new HMDateRange(dateRange));
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void onFindOutMoreClicked(View view) {
        Intent i = new Intent(getContext(), FeaturePropertyActivity.class);
        i.putExtra("listing", listing);

        startActivity(i);

        // The click is reported after the feature screen has been started.
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "featured.listing.findoutmore");
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check runs on every resume, so the button updates when the user returns from
        // FeaturePropertyActivity after submitting.
        if (listing != null && AppPreferences.create(getContext()).isFeaturePropertyMarked(listing.id)) {
            featureButton.setEnabled(false);
            featureButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey186));
            featureButton.setText(R.string.submitted);
        }
    }
}
