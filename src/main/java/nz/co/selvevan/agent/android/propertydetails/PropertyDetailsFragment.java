/*
 * Shows one property: cover image, value estimate, a horizontal strip of property facts, sales
 * history with claim and unclaim actions, and an inherited listing-views chart. On resume it
 * subscribes to the view model's details stream and the adapter's claim and unclaim subjects. If
 * no card is loaded yet, it sends the intent's "address" extra to the view model and hides
 * content. bindDetails fills the views and then observes listings. onListingsLoaded either picks
 * the listing matching the card and sets the chart range, or just shows content. Returning from
 * any launched screen nulls propertyCard, so the next resume reloads everything.
 */
package nz.co.selvevan.agent.android.propertydetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.claimsale.ClaimSaleActivity;
import nz.co.selvevan.agent.android.claimsale.CreateSaleActivity;
import nz.co.selvevan.agent.android.claimsale.UnclaimSaleActivity;
import nz.co.selvevan.agent.android.cma.UploadValuationActivity;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMListingDetail;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.data.models.IdResponse;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.TextFormatter;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.propertyrecords.PropertyRecordsActivity;
import nz.co.selvevan.agent.android.saleshistory.SalesHistoryAdapter;
import nz.co.selvevan.agent.android.stats.StatsChartFragment;

public class PropertyDetailsFragment extends StatsChartFragment {

    private ImageView coverImage;
    private TextView featuredText;
    private TextView addressText;
    private TextView estimateTitleText;
    private TextView estimateValueText;
    private TextView estimateRangeText;

    private RecyclerView propertyDataRecycler;
    private RecyclerView salesHistoryRecycler;
    private Button createSaleButton;

    private ConstraintLayout listingViewsLayout;
    private ConstraintLayout dateSettingsLayout;

    /**
     * Null means no details are bound yet. onResume uses this to trigger a load, and showContent
     * refuses to reveal anything while it is null.
     */
    private HMPropertyCard propertyCard;

    /**
     * Rebuilt as a new list on every bind and read by DetailAdapter. It stays null until the first
     * bind.
     */
    private List<DetailRow> detailRows;
    private SalesHistoryAdapter salesHistoryAdapter;
    /**
     * Reused across binds: it is cleared and refilled, never replaced.
     */
    private List<HMEvent> saleEvents = new ArrayList<>();
    private List<IdResponse> salesHistory = new ArrayList<>();

    /**
     * The sales history adapter emits into these. This fragment subscribes only while resumed, so
     * an emission while paused has no subscriber and is lost.
     */
    private PublishSubject<HMEvent> claimSubject = PublishSubject.create();
    private PublishSubject<HMEvent> unclaimSubject = PublishSubject.create();
    /**
     * Cleared in onPause rather than disposed. Clearing leaves the container usable, so onResume
     * can add fresh subscriptions every time.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private HMPropertyDetail propertyDetail;
    private HMListingDetail listingDetail;
    private HMPropertyListing selectedListing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_details, container, false);
        bindViews(view);

        dateSettingsLayout = view.findViewById(R.id.layout_date_settings);
        coverImage = view.findViewById(R.id.image_view_cover);
        featuredText = view.findViewById(R.id.text_view_featured);
        addressText = view.findViewById(R.id.text_view_address);
        estimateTitleText = view.findViewById(R.id.text_view_estimate_title);

        estimateValueText = view.findViewById(R.id.text_view_estimate_value);
        estimateRangeText = view.findViewById(R.id.text_view_estimate_range);

        propertyDataRecycler = view.findViewById(R.id.recycler_view_property_data);
        salesHistoryRecycler = view.findViewById(R.id.recycler_view_sales_history);
        createSaleButton = view.findViewById(R.id.button_create_sale);

        listingViewsLayout = view.findViewById(R.id.layout_listing_views);

        propertyDataRecycler.setHasFixedSize(true);
        // The property facts scroll sideways as one row of cells, each separated by the custom
        // divider drawable.
        propertyDataRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        DetailAdapter adapter = new DetailAdapter();
        propertyDataRecycler.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.property_data_recycler_view_separator));
        propertyDataRecycler.addItemDecoration(dividerItemDecoration);

        salesHistoryRecycler.setHasFixedSize(true);
        salesHistoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets both subjects, for per-sale claim and unclaim, plus a plain click
        // handler for viewing the property page.
        salesHistoryAdapter = new SalesHistoryAdapter(claimSubject, unclaimSubject, this::onClaimThisSaleClick);
        salesHistoryRecycler.setAdapter(salesHistoryAdapter);
        DividerItemDecoration dividerItemDecorationSalesHistory = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecorationSalesHistory.setDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.sales_history_recycler_view_separator));
        salesHistoryRecycler.addItemDecoration(dividerItemDecorationSalesHistory);


        Button button = view.findViewById(R.id.button_show_more);
        button.setOnClickListener(this::onShowMoreClick);

        button = view.findViewById(R.id.button_upload_valuation);
        button.setOnClickListener(this::onUploadValuationClick);

        createSaleButton.setOnClickListener(this::onCreateSaleClick);
        return view;
    }

    private void onClaimThisSaleClick(View view) {
        // Opens the property card's web URL in whatever app handles ACTION_VIEW. A card must
        // already be bound.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(propertyCard.getUrl()));
        startActivity(intent);
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "ClaimThisSale.View");
    }

    private void onShowMoreClick(View view) {
        Intent intent = new Intent(getContext(), PropertyRecordsActivity.class);
        // The receiving screen reads these two parcelables by the same string keys, so a renamed
        // key breaks it.
        intent.putExtra("property_detail", propertyDetail);
        intent.putExtra("listing_detail", listingDetail);
        startActivity(intent);
    }

    private void onUploadValuationClick(View view) {
        Intent intent = new Intent(getContext(), UploadValuationActivity.class);
        intent.putExtra("property_detail", propertyDetail);
        startActivity(intent);
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "CMA.button");
    }

    private void onCreateSaleClick(View view) {
        Intent intent = new Intent(getContext(), CreateSaleActivity.class);
        intent.putExtra("property_card", propertyCard);
        // Create, claim and unclaim all use request code 112. onActivityResult does not inspect
        // the code or result, so any return forces a reload.
        startActivityForResult(intent, 112);
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "CreateASale");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The subclass view model is assigned before the base call, and later casts to
        // PropertyDetailsViewModel rely on this.
        viewModel = getViewModel(PropertyDetailsViewModel.class);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Three subscriptions are added on each resume and cleared on each pause, so exactly one
        // set is live while the fragment is visible.
        disposables.add(((PropertyDetailsViewModel) viewModel).details.subscribe(details -> bindDetails(details)));
        disposables.add(claimSubject.subscribe(saleEvent -> launchClaimSale(saleEvent)));
        disposables.add(unclaimSubject.subscribe(saleEvent -> launchUnclaimSale(saleEvent)));

        // This is true on first display and after onActivityResult, which Android calls before
        // onResume. For example, returning from ClaimSaleActivity nulls the card, and this branch
        // then re-sends the address and hides content until details arrive again.
        if (propertyCard == null) {
            HMPropertyAddress address = getActivity().getIntent().getParcelableExtra("address");
            ((PropertyDetailsViewModel) viewModel).setAddress(address);
            hideContent();
        }
    }

    private void bindDetails(PropertyDetailsViewModel.PropertyDetails details) throws Exception {
        propertyCard = details.propertyCard;
        propertyDetail = details.propertyDetail;
        listingDetail = details.listingDetail;

        // Only PropertySale events reach the sales history. For example, events sale, listing,
        // sale give a list of two.
        saleEvents.clear();
        for (HMEvent event : details.events) {
            if (event.getType() == HMEvent.EventType.PropertySale) {
                saleEvents.add(event);
            }
        }

        salesHistory = details.agentSales;
        salesHistoryAdapter.setSales(saleEvents, salesHistory);

        // A card with no identifier shows the no-data view. showContent runs first because it
        // would make scrollView visible, and the next lines then hide it again. The fact rows and
        // listings are skipped.
        if (!propertyCard.hasIdentifier()) {
            showContent();
            noDataView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }

        Glide.with(getContext())
                .load(propertyCard.getImageUrl())
                .into(coverImage);

        featuredText.setVisibility(propertyCard.isFeatured() ? View.VISIBLE : View.GONE);

        addressText.setText(propertyCard.propertyDetails.displayAddress);

        // The revision date arrives as yyyy-MM-dd and is shown as abbreviated month and year. When
        // empty, the title keeps its layout text.
        if (!TextUtils.isEmpty(propertyDetail.estimatedValueRevisionDate)) {
            Date date = DateUtils.parseDate(propertyDetail.estimatedValueRevisionDate, "yyyy-MM-dd");
            estimateTitleText.setText("ValueEstimate: " + DateUtils.formatDate(date, "MMM yyyy"));
        }

        // An empty short value shows "Not yet available". Otherwise a dollar sign is prefixed.
        if (TextUtils.isEmpty(propertyDetail.displayEstimatedValueShort)) {
            estimateValueText.setText("Not yet available");
        } else {
            estimateValueText.setText("$" + propertyDetail.displayEstimatedValueShort);
        }

        // The range needs both bounds. If either one is empty, the whole range is reported as
        // unavailable.
        if (TextUtils.isEmpty(propertyDetail.displayEstimatedLowerValueShort) || TextUtils.isEmpty(propertyDetail.displayEstimatedUpperValueShort)) {
            estimateRangeText.setText("Not yet available");
        } else {
            estimateRangeText.setText("$" + propertyDetail.displayEstimatedLowerValueShort + " - $" + propertyDetail.displayEstimatedUpperValueShort);
        }

        detailRows = new ArrayList<>();

        // A listing detail with an id takes priority over the property record. A bedroom count of
        // zero is shown as "-".
        int bedrooms = listingDetail.hasId() ? listingDetail.numBedrooms : propertyDetail.getBedrooms().value;
        detailRows.add(new DetailRow("Bedrooms", bedrooms == 0 ? "-" : String.valueOf(bedrooms)));

        double bathrooms = listingDetail.hasId() ? listingDetail.numBathrooms : propertyDetail.getBathrooms().value;
        // NaN and zero both count as unknown, so both show "-".
        detailRows.add(new DetailRow("Bathrooms", Double.isNaN(bathrooms) || bathrooms == 0.0 ? "-" : TextFormatter.formatNumber(bathrooms)));

        double landArea = propertyDetail.getLandArea().first;
        // Areas go through Html.fromHtml to render a superscript 2 after "m". Even the "-" case
        // goes through it, so both area rows use the Spanned constructor.
        detailRows.add(new DetailRow("Land area", Html.fromHtml(landArea == 0.0 ? "-" : TextFormatter.formatNumber(landArea) + "m<sup><small>2</small></sup>")));

        int floorArea = propertyDetail.getFloorArea().first;
        detailRows.add(new DetailRow("Floor area", Html.fromHtml(floorArea == 0 ? "-" : TextFormatter.formatNumber(floorArea) + "m<sup><small>2</small></sup>")));

        // A zero decade means unknown and is shown as "-".
        int decadeBuilt = propertyDetail.getDecadeBuilt().first;
        detailRows.add(new DetailRow("Decade Built", decadeBuilt == 0 ? "-" : String.valueOf(decadeBuilt)));

        // The whole list was replaced, so a full refresh is used instead of per-item
        // notifications.
        propertyDataRecycler.getAdapter().notifyDataSetChanged();

        // One observer at a time: details are bound again on each resume.
        ((PropertyDetailsViewModel) viewModel).getListings().removeObservers(this);
        ((PropertyDetailsViewModel) viewModel).getListings().observe(this, resource -> onListingsLoaded(resource));
    }

    private void onListingsLoaded(Resource<List<HMPropertyListing>> resource) {
        // A linear scan where the last listing with a matching id wins. If none matches,
        // selectedListing keeps whatever value it already had.
        if (resource != null && resource.getData() != null && resource.getData().size() > 0) {
            for (HMPropertyListing listing : resource.getData()) {
                if (listing.getId().equals(propertyCard.listingId)) {
                    selectedListing = listing;
                }
            }
        }

        if (selectedListing != null) {
            Pair<Date, Date> dateRange;
            // The chart range runs from the listing's date to the start of today. The start is
            // copied into a new Date from its millisecond time.
            dateRange = new Pair<>(new Date(selectedListing.getDate().getTime()), DateUtils.startOfToday().getTime());

            ((PropertyDetailsViewModel) viewModel).setListing(selectedListing);
            viewModel.updateDateRange(new HMDateRange(dateRange));
        } else {
            // With no matching listing there is no chart to load, so the details are revealed at
            // once.
            showContent();
        }
    }

    private void launchClaimSale(HMEvent saleEvent) throws Exception {
        Intent intent = new Intent(getActivity(), ClaimSaleActivity.class);
        intent.putExtra("property_card", propertyCard);
        intent.putExtra("event", saleEvent);
        startActivityForResult(intent, 112);
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", "SalesHistory.ClaimThisSale");
    }

    private void launchUnclaimSale(HMEvent saleEvent) throws Exception {
        Intent intent = new Intent(getActivity(), UnclaimSaleActivity.class);
        intent.putExtra("event", saleEvent);
        startActivityForResult(intent, 112);
        // The tracked label depends on the event data. A sale recorded with a single agent is
        // reported as deleting your own sale, and any other as unclaiming.
        UserActionReporter.getInstance().trackAction(getActivity(), "agent", "click", saleEvent.data.isAsrWithSingleAgent() ? "CreateASale.DeleteYourSale" : "ClaimThisSale.UnclaimThisSale");
    }

    @Override
    public void onPause() {
        // Subscriptions are dropped before the base pause, so no claim or details emission reaches
        // a paused fragment.
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nulling the card, whatever the result, makes the following onResume fetch fresh details
        // by address.
        propertyCard = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideContent() {
        super.hideContent();
        dateSettingsLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        // Until a card is bound, any request to show content is ignored and the loading state
        // stays.
        if (propertyCard == null) {
            return;
        }
        super.showContent();
        // Without a selected listing, the details scroll view is shown but the date controls,
        // listing views and chart list stay hidden. With one, all four are shown.
        if (selectedListing == null) {
            dateSettingsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            listingViewsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            dateSettingsLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            listingViewsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds detailRows into the horizontal strip. getItemViewType returns the row layout id, which
     * createHolder inflates directly as the view type, so there is only one row kind.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder>
    {
        public class DetailViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleView;
            protected TextView valueView;

            public DetailViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
                valueView = itemView.findViewById(R.id.text_view_value);
            }

            /**
             * A row holds either plain or spanned text. The spanned value wins when present, which
             * covers the area rows.
             */
            protected void bind(DetailRow row){
                titleView.setText(row.title);
                if (row.spannedText != null) {
                    valueView.setText(row.spannedText);
                } else {
                    valueView.setText(row.text);
                }
            }
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position)
        {
            bindHolder(holder, position);
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public DetailViewHolder createHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new DetailViewHolder(itemView);
        }

        public void bindHolder(DetailViewHolder holder, int position){
            holder.bind(detailRows.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before the first bind, while detailRows is still null.
            return detailRows != null ? detailRows.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.item_recycler_view_swipe_property_data;
        }
    }

    /**
     * One labelled fact in the strip. Exactly one of text and spannedText is non-null, depending
     * on which constructor built it.
     */
    public class DetailRow {
        public final String title;
        public final String text;
        public final Spanned spannedText;

        public DetailRow(String title, String text) {
            this.title = title;
            this.text = text;
            this.spannedText = null;
        }

        public DetailRow(String title, Spanned spannedText) {
            this.title = title;
            this.text = null;
            this.spannedText = spannedText;
        }
    }
}
