/*
 * Shows the agent's property listings in a RecyclerView, with a sort selector and view stats for
 * each listing. It observes three LiveData streams from ListingListViewModel: the sort option
 * updates the label, the listings fill the adapter or the empty and loading views, and the stats
 * feed the adapter. On the first successful stats load, the sort also moves from RANDOM to a
 * default. The nonFeaturedOnly argument hides featured listings and shifts the sort dialog's
 * indices by one. Views are bound in onCreateView and the view model is fetched later in
 * onActivityCreated, so sort clicks depend on that later step.
 */
package nz.co.selvevan.agent.android.listings;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.ListingSort;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.featureproperty.FeaturePropertyActivity;
import nz.co.selvevan.agent.android.helpers.DialogHelper;
import nz.co.selvevan.agent.android.listingviewstats.ListingViewStatsActivity;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public class ListingListFragment extends BaseFragment {
    /**
     * Assigned in onActivityCreated, after onCreateView has already bound the views.
     */
    private ListingListViewModel viewModel;

    private View listingsLayout;
    private TextView sortByText;
    private TextView emptyText;
    private View loadingView;

    private ListingAdapter adapter;

    /**
     * Read from the nonFeaturedOnly argument; stays false when the fragment has no arguments.
     */
    private boolean nonFeaturedOnly;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_listings, container, false);

        listingsLayout = rootLayout.findViewById(R.id.listings_layout);
        sortByText = rootLayout.findViewById(R.id.text_view_sort_by_option);
        emptyText = rootLayout.findViewById(R.id.text_view_no_item);
        loadingView = rootLayout.findViewById(R.id.layout_loading);

        rootLayout.findViewById(R.id.layout_sort_by).setOnClickListener(view -> onSortByClicked(view));

        adapter = new ListingAdapter();

        RecyclerView listingRecycler = rootLayout.findViewById(R.id.recycler_view_listings);
        listingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells the RecyclerView that item changes do not change its own size.
        listingRecycler.setHasFixedSize(true);
        listingRecycler.setAdapter(adapter);

        Bundle args = getArguments();

        if (args != null) {
            nonFeaturedOnly = args.getBoolean("nonFeaturedOnly", false);
        }

        if (nonFeaturedOnly) {
            // In non-featured mode, the empty text says that no non-featured listing exists.
            emptyText.setText(R.string.no_non_featured_listing);
        }

        return rootLayout;
    }

    private void onSortByClicked(View view) {
        // Maps the current sort to its index in the full option list: FEATURED_PROPERTIES is 0,
        // MOST_VIEWED is 1, anything else is 2.
        int selectedOption = 0;
        if (viewModel.getSortOption().getValue() == ListingSort.FEATURED_PROPERTIES) {
            selectedOption = 0;
        } else if (viewModel.getSortOption().getValue() == ListingSort.MOST_VIEWED) {
            selectedOption = 1;
        } else {
            selectedOption = 2;
        }

        // the non-featured option list has no "featured" entry, so indices shift by one
        int indexOffset = nonFeaturedOnly ? 1 : 0;
        // For example, LEAST_VIEWED in non-featured mode gives 2 - 1 = 1, the second entry of the
        // shorter array.
        selectedOption -= indexOffset;

        DialogHelper.showOptionsDialog(getContext(), R.string.sort_by,
                nonFeaturedOnly ? R.array.sort_by_options_non_feature : R.array.sort_by_options,
                selectedOption,
                R.string.set,
                (dialog, which) -> onSortOptionSelected(indexOffset, dialog, which),
                R.string.cancel,
                null);
    }

    /**
     * Converts the checked position back to a full-list index by adding the offset; for example,
     * position 0 in non-featured mode plus 1 selects MOST_VIEWED. Sums outside 0 to 2 leave the
     * sort unchanged.
     */
    private void onSortOptionSelected(int indexOffset, DialogInterface dialog, int which) {
        ListView optionsView = ((AlertDialog) dialog).getListView();
        int index = optionsView.getCheckedItemPosition();
        switch (index + indexOffset) {
            case 0:
                viewModel.setSortOption(ListingSort.FEATURED_PROPERTIES);
                break;
            case 1:
                viewModel.setSortOption(ListingSort.MOST_VIEWED);
                break;
            case 2:
                viewModel.setSortOption(ListingSort.LEAST_VIEWED);
                break;
        }

        // The dialog is dismissed whatever was chosen.
        dialog.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = getViewModel(ListingListViewModel.class);

        // Observing with the view's lifecycle removes these observers when the view is destroyed
        // and lets them be added again when it is recreated.
        viewModel.getSortOption().observe(getViewLifecycleOwner(), new Observer<ListingSort>() {
            @Override
            public void onChanged(@Nullable ListingSort sortOption) {
                updateSortOption(sortOption);
            }

            private void updateSortOption(ListingSort sortOption) {
                if (sortOption == null) {
                    return;
                }

                // Labels come from the full option array, indexed 0 to 2 by sort, in both modes.
                String[] sortOptions = getContext().getResources().getStringArray(R.array.sort_by_options);

                switch (sortOption) {
                    case FEATURED_PROPERTIES:
                        sortByText.setText(sortOptions[0]);
                        // Each of the three named sorts is also reported as a tracked action;
                        // RANDOM and other values fall to the default and only show the first
                        // label.
                        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "load", "sortby.FeaturedProperties");
                        break;
                    case MOST_VIEWED:
                        sortByText.setText(sortOptions[1]);
                        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "load", "sortby.MostViewed");
                        break;
                    case LEAST_VIEWED:
                        sortByText.setText(sortOptions[2]);
                        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "load", "sortby.LeastViewed");
                        break;
                    default:
                        sortByText.setText(sortOptions[0]);
                        break;
                }
            }
        });

        viewModel.getListings().observe(getViewLifecycleOwner(), new Observer<Resource<List<HMPropertyListing>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<HMPropertyListing>> listingResource) {
                updateListings(listingResource);
            }

            private void updateListings(@Nullable Resource<List<HMPropertyListing>> listingResource) {
                if (listingResource == null) {
                    return;
                }

                if (listingResource.getStatus() == Status.SUCCESS) {
                    // Loading is hidden before deciding between the empty text and the list.
                    loadingView.setVisibility(View.GONE);

                    List<HMPropertyListing> listings = null;
                    // In non-featured mode, a new filtered list is built and the repository's list
                    // is not modified; otherwise the data is used as it is.
                    if (nonFeaturedOnly && listingResource.getData() != null) {
                        listings = new ArrayList<>();

                        for (HMPropertyListing listing : listingResource.getData()) {
                            if (!listing.isFeatured()) {
                                listings.add(listing);
                            }
                        }
                    }
                    else
                        listings = listingResource.getData();

                    // Null data and an empty list, including one emptied by the filter, both show
                    // the empty text.
                    if (listings == null || listings.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        listingsLayout.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        listingsLayout.setVisibility(View.VISIBLE);

                        adapter.setListings(listings);
                    }
                } else if (listingResource.getStatus() == Status.ERROR) {
                    // An error hides the spinner and the list, shows a dialog, and leaves the
                    // empty text visible.
                    loadingView.setVisibility(View.GONE);
                    DialogHelper.showMessage(getActivity(), R.string.error_load_stats);
                    emptyText.setVisibility(View.VISIBLE);
                    listingsLayout.setVisibility(View.GONE);
                } else if (listingResource.getStatus() == Status.LOADING) {
                    // While loading, only the spinner is visible.
                    loadingView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    listingsLayout.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getStats().observe(getViewLifecycleOwner(), new Observer<Resource<Map<String, ListingViewStat>>>() {
            @Override
            public void onChanged(@Nullable Resource<Map<String, ListingViewStat>> statsResource) {
                updateStats(statsResource);
            }

            private void updateStats(@Nullable Resource<Map<String, ListingViewStat>> statsResource) {
                if (statsResource == null) {
                    return;
                }

                if (statsResource.getStatus() == Status.SUCCESS) {
                    // While the sort is still RANDOM, the first successful stats load switches it
                    // to this mode's default, which makes switchMap request the listings again in
                    // that order.
                    if (viewModel.getSortOption().getValue() == ListingSort.RANDOM) {
                        // we have got all stats we need, change to default filter
                        viewModel.setSortOption(nonFeaturedOnly ? ListingSort.MOST_VIEWED : ListingSort.FEATURED_PROPERTIES);
                    }

                    // Stats replace the adapter's map on each success and become null on error;
                    // both calls also clear the adapter's loading flag.
                    adapter.setStats(statsResource.getData());
                } else if (statsResource.getStatus() == Status.ERROR) {
                    DialogHelper.showMessage(getActivity(), R.string.error_load_stats);

                    adapter.setStats(null);
                } else if (statsResource.getStatus() == Status.LOADING) {
                    adapter.setLoading();
                }
            }
        });
    }

    /**
     * Keeps the current listings and a stats map keyed by string; each setter replaces its field
     * and calls notifyDataSetChanged, redrawing every row.
     */
    private class ListingAdapter extends RecyclerView.Adapter<ListingAdapter.ListingViewHolder> {
        private boolean loading;

        private List<HMPropertyListing> listings;
        private Map<String, ListingViewStat> statsByKey;

        public ListingAdapter() {
        }

        public void setListings(List<HMPropertyListing> listings) {
            this.listings = listings;

            notifyDataSetChanged();
        }

        public void setStats(Map<String, ListingViewStat> statsByKey) {
            this.statsByKey = statsByKey;
            this.loading = false;

            notifyDataSetChanged();
        }

        public void setLoading() {
            this.loading = true;

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ListingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is a layout resource id, so it is inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

            return new ListingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListingViewHolder holder, int position) {
            bindListing(holder, position);
        }

        @Override
        public int getItemCount() {
            // Zero rows until setListings is first called.
            return listings == null ? 0 : listings.size();
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.item_recycler_view_listing;
        }

        public void bindListing(ListingViewHolder holder, int position) {
            // listing is effectively final, so the click handlers below capture this row's own
            // listing.
            HMPropertyListing listing = listings.get(position);

            Glide.with(getContext()).load(listing.coverImageUrl).into(holder.coverImage);
            holder.addressText.setText(listing.address);
            // Featured listings show the label; all others show the upgrade button instead.
            holder.featuredLabel.setVisibility(listing.isFeatured() ? View.VISIBLE : View.GONE);
            holder.upgradeButton.setVisibility(listing.isFeatured() ? View.GONE : View.VISIBLE);
            holder.upgradeButton.setOnClickListener(view -> onFindOutMoreClicked(listing, view));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is built from the listing id and set on the header at click time;
                    // it is then used as the shared element name for the transition into
                    // ListingViewStatsActivity.
                    String transitionName = listing.id + "_header";
                    ViewCompat.setTransitionName(holder.headerLayout, transitionName);

                    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holder.headerLayout, transitionName)
                            .toBundle();

                    Intent intent = new Intent(getContext(), ListingViewStatsActivity.class);
                    intent.putExtra("listing", listing);

                    ListingListFragment.this.startActivity(intent, options);
                }
            });
        }

        /**
         * Opens the feature-property screen for this listing and records the click as a tracked
         * action.
         */
        private void onFindOutMoreClicked(HMPropertyListing listing, View view) {
            // send feature property activity
            Intent intent = new Intent(getContext(), FeaturePropertyActivity.class);
            intent.putExtra("listing", listing);
            startActivity(intent);

            UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "featured.listing.findoutmore");
        }

        /**
         * Looks up the row's views once, so that later binds reuse them.
         */
        class ListingViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout headerLayout;
            private ImageView coverImage;
            private TextView featuredLabel;
            private TextView addressText;
            private Button upgradeButton;

            private ListingViewHolder(View itemView) {
                super(itemView);

                headerLayout = itemView.findViewById(R.id.layout_header);
                coverImage = itemView.findViewById(R.id.image_view_cover);
                featuredLabel = itemView.findViewById(R.id.text_view_featured);
                addressText = itemView.findViewById(R.id.text_view_address);
                upgradeButton = itemView.findViewById(R.id.button_upgrade);
            }
        }
    }
}
