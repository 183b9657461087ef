/*
 * Lists a property's public-record and feature data as titled rows in a RecyclerView.
 * onActivityCreated reads an HMPropertyDetail and an HMListingDetail from the host activity's
 * intent and builds the rows. They form a public-record section, standard and additional feature
 * sections that appear only when they have entries, and an owner-update footer. RecordsAdapter
 * reads that shared list, picks a header or value layout for each row and binds it through
 * RowViewHolder. The adapter is attached in onViewCreated, which runs before onActivityCreated, so
 * rows is still null at that point.
 */
package nz.co.selvevan.agent.android.propertyrecords;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMListingDetail;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.helpers.TextFormatter;

public class PropertyRecordsFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Filled once by the fragment and only read by RecordsAdapter. It is null until
     * onActivityCreated runs.
     */
    private List<RecordRow> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_property_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view_property_data);
        // Declares that the list's own size does not depend on its content, so RecyclerView can
        // skip laying itself out again when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecordsAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both extras are dereferenced below without checks, so the intent must carry both or
        // building the rows throws a NullPointerException.
        final HMPropertyDetail propertyDetail = getActivity().getIntent().getParcelableExtra("property_detail");
        final HMListingDetail listingDetail = getActivity().getIntent().getParcelableExtra("listing_detail");
       
        rows = new ArrayList<>();

        rows.add(new HeaderRow("PUBLIC RECORD"));

        // A listing with an id overrides the record's bedroom count, while the updated and
        // estimated flags still come from the record. For example, listing 3 and record 4 shows
        // "3", and a resolved 0 shows "No Record".
        int bedrooms = listingDetail.hasId()
                ? listingDetail.numBedrooms
                : propertyDetail.getBedrooms().value;

        rows.add(new ValueRow(
                "Bedrooms",
                bedrooms,
                propertyDetail.getBedrooms().updated,
                propertyDetail.getBedrooms().estimated
        ));

        // Held as a double so that the double constructor formats it with
        // TextFormatter.formatNumber. NaN shows "No Record".
        double bathrooms = listingDetail.hasId()
                        ? listingDetail.numBathrooms
                        : propertyDetail.getBathrooms().value;

        rows.add(new ValueRow(
                "Bathrooms",
                bathrooms,
                propertyDetail.getBathrooms().updated,
                propertyDetail.getBathrooms().estimated));

        // Car spaces come as a pair: first is the count and second is the owner-updated flag. This
        // row never shows the estimate badge.
        int carSpaces = listingDetail.hasId()
                ? listingDetail.numCarSpaces
                : propertyDetail.getCarSpaces().first;

        rows.add(new ValueRow(
                "Car spaces",
                carSpaces,
                propertyDetail.getCarSpaces().second
        ));

        // The record rows from here on pass a pair's first as the value and its second as the
        // updated flag. Which ValueRow constructor runs depends on the type of first.
        rows.add(new ValueRow(
                "Deck",
                propertyDetail.getHasDeck().first,
                propertyDetail.getHasDeck().second
        ));

        rows.add(new ValueRow(
                "View Scope",
                propertyDetail.getViewScope().first,
                propertyDetail.getViewScope().second
        ));

        rows.add(new ValueRow(
                "View Type",
                propertyDetail.getViewType().first,
                propertyDetail.getViewType().second
        ));

        rows.add(new ValueRow(
                "Contour",
                propertyDetail.getContour().first,
                propertyDetail.getContour().second
        ));

        // A value of 0 means there is no record. Otherwise the area is wrapped in HTML for a small
        // superscript 2, so 450 becomes "450m²" as a Spanned and uses the rich-value constructor.
        // Unlike floor area, land area is not passed through formatNumber.
        int landArea = propertyDetail.getLandArea().first;

        rows.add(new ValueRow(
                "Land area",
                Html.fromHtml(landArea == 0
                        ? "No Record"
                        : landArea + "m<sup><small>2</small></sup>"),
                propertyDetail.getLandArea().second));

        int floorArea = propertyDetail.getFloorArea().first;

        rows.add(new ValueRow(
                "Floor area",
                Html.fromHtml(floorArea == 0
                        ? "No Record"
                        : TextFormatter.formatNumber(floorArea) + "m<sup><small>2</small></sup>"),
                propertyDetail.getFloorArea().second
        ));

        rows.add(new ValueRow(
                "Decade Built",
                propertyDetail.getDecadeBuilt().first,
                propertyDetail.getDecadeBuilt().second
        ));

        rows.add(new ValueRow(
                "External Wall Construction",
                propertyDetail.getBuildingConstructionPrimary().first,
                propertyDetail.getBuildingConstructionPrimary().second
        ));

        rows.add(new ValueRow(
                "Roof Construction",
                propertyDetail.getBuildingConstructionSecondary().first,
                propertyDetail.getBuildingConstructionSecondary().second
        ));

        rows.add(new ValueRow(
                "External Wall Condition",
                propertyDetail.getBuildingConditionPrimary().first,
                propertyDetail.getBuildingConditionPrimary().second
        ));

        // Kept in a variable so its separator can be hidden; the last row before the next header
        // draws no divider.
        ValueRow roofCondition = new ValueRow(
                "Roof Condition",
                propertyDetail.getBuildingConditionSecondary().first,
                propertyDetail.getBuildingConditionSecondary().second
        );

        roofCondition.showSeparator = false;

        rows.add(roofCondition);

        // A feature is added only when it is present: a null getter or a false has* check leaves
        // the row out. Rows from has* checks therefore always read "Yes".
        List<ValueRow> standardFeatures = new ArrayList<>();

        if (propertyDetail.getBuiltYear() != null)
            standardFeatures.add(new ValueRow(
                    "Year Built",
                    propertyDetail.getBuiltYear()
            ));

        if (propertyDetail.getDecorativeCondition() != null)
            standardFeatures.add(new ValueRow(
                    "Decorative Condition",
                    propertyDetail.getDecorativeCondition()
            ));

        if (propertyDetail.getEnsuiteBathroom() != null)
            standardFeatures.add(new ValueRow(
                    "Ensuite Bathroom",
                    propertyDetail.getEnsuiteBathroom()
            ));

        if (propertyDetail.getWheelchairAccess() != null)
            standardFeatures.add(new ValueRow(
                    "Wheelchair Access",
                    propertyDetail.getWheelchairAccess()
            ));

        if (propertyDetail.getInternet() != null)
            standardFeatures.add(new ValueRow(
                    "Internet",
                    propertyDetail.getInternet()
            ));

        if (propertyDetail.getGarage() != null)
            standardFeatures.add(new ValueRow(
                    "Garage",
                    propertyDetail.getGarage()
            ));

        if (propertyDetail.getDoubleGlazing() != null)
            standardFeatures.add(new ValueRow(
                    "Double Glazing",
                    propertyDetail.getDoubleGlazing()
            ));

        if (propertyDetail.hasHeatPump())
            standardFeatures.add(new ValueRow(
                    "Heating: Heat Pump",
                    propertyDetail.hasHeatPump()
            ));

        if (propertyDetail.hasUnderfloorHeating())
            standardFeatures.add(new ValueRow(
                    "Heating: Underfloor",
                    propertyDetail.hasUnderfloorHeating()
            ));

        if (propertyDetail.hasGasCentralHeating())
            standardFeatures.add(new ValueRow(
                    "Heating: Gas Central",
                    propertyDetail.hasGasCentralHeating()
            ));

        if (propertyDetail.hasFireplace())
            standardFeatures.add(new ValueRow(
                    "Heating: Fireplace",
                    propertyDetail.hasFireplace()
            ));

        if (propertyDetail.hasWoodburner())
            standardFeatures.add(new ValueRow(
                    "Heating: Woodburner",
                    propertyDetail.hasWoodburner()
            ));

        if (propertyDetail.hasCeilingInsulation())
            standardFeatures.add(new ValueRow(
                    "Insulation: Ceiling",
                    propertyDetail.hasCeilingInsulation()
            ));

        if (propertyDetail.hasFloorInsulation())
            standardFeatures.add(new ValueRow(
                    "Insulation: Floor",
                    propertyDetail.hasFloorInsulation()
            ));

        if (propertyDetail.hasInteriorWallInsulation())
            standardFeatures.add(new ValueRow(
                    "Insulation: Interior Walls",
                    propertyDetail.hasInteriorWallInsulation()
            ));

        if (propertyDetail.hasExteriorWallInsulation())
            standardFeatures.add(new ValueRow(
                    "Insulation: Exterior Walls",
                    propertyDetail.hasExteriorWallInsulation()
            ));

        // The header is added only when there is at least one feature. The last feature loses its
        // separator for the same reason as Roof Condition.
        if (!standardFeatures.isEmpty()) {
            standardFeatures.get(standardFeatures.size() - 1).showSeparator = false;
            rows.add(new HeaderRow("STANDARD FEATURES"));
            rows.addAll(standardFeatures);
        }

        // Built by the same rules as the standard features: absent entries are skipped, and the
        // section appears only if it is not empty.
        List<ValueRow> additionalFeatures = new ArrayList<>();

        if (propertyDetail.getLedLighting() != null)
            additionalFeatures.add(new ValueRow(
                    "LED Lighting",
                    propertyDetail.getLedLighting()
            ));

        if (propertyDetail.getBuiltinWardrobes() != null)
            additionalFeatures.add(new ValueRow(
                    "Built-in wardrobes",
                    propertyDetail.getBuiltinWardrobes()
            ));

        if (propertyDetail.getWaterfront() != null)
            additionalFeatures.add(new ValueRow(
                    "Waterfront",
                    propertyDetail.getWaterfront()
            ));

        if (propertyDetail.getGas() != null)
            additionalFeatures.add(new ValueRow(
                    "Gas",
                    propertyDetail.getGas()
            ));

        if (propertyDetail.getWoodFloors() != null)
            additionalFeatures.add(new ValueRow(
                    "Wood Floors",
                    propertyDetail.getWoodFloors()
            ));

        if (propertyDetail.getLaundryRoom() != null)
            additionalFeatures.add(new ValueRow(
                    "Laundry Room",
                    propertyDetail.getLaundryRoom()
            ));

        if (propertyDetail.hasPrivateGarden())
            additionalFeatures.add(new ValueRow(
                    "Private Garden",
                    propertyDetail.hasPrivateGarden()
            ));

        if (propertyDetail.hasSharedGarden())
            additionalFeatures.add(new ValueRow(
                    "Shared Garden",
                    propertyDetail.hasSharedGarden()
            ));

        if (propertyDetail.hasRoofTerrace())
            additionalFeatures.add(new ValueRow(
                    "Roof Terrace",
                    propertyDetail.hasRoofTerrace()
            ));

        if (propertyDetail.hasBalcony())
            additionalFeatures.add(new ValueRow(
                    "Balcony",
                    propertyDetail.hasBalcony()
            ));

        if (propertyDetail.hasSwimmingPool())
            additionalFeatures.add(new ValueRow(
                    "Swimming Pool",
                    propertyDetail.hasSwimmingPool()
            ));

        if (!additionalFeatures.isEmpty()) {
            additionalFeatures.get(additionalFeatures.size() - 1).showSeparator = false;
            rows.add(new HeaderRow("ADDITIONAL FEATURES"));
            rows.addAll(additionalFeatures);
        }

        // Rows updated by the owner carry an asterisk in their title
        boolean showFooter = false;

        // Checks every row built so far, headers included. The fixed header texts contain no
        // asterisk, so only an owner-updated value title can turn the footer on.
        for (RecordRow row: rows) {
            if (row.text.contains("*")) {
                showFooter = true;
            }
        }

        if (showFooter) {
            // Added as a HeaderRow so it is drawn with the header layout, with no value or
            // separator.
            rows.add(new HeaderRow("* This information has been updated by the owner of this property."));
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Base row whose text is the displayed title. For an owner-updated ValueRow the title ends in
     * " *".
     */
    public class RecordRow {
        public final String text;
        public RecordRow(String text) {
            this.text = text;
        }
    }

    /**
     * Each constructor sets exactly one of value and richValue, and bindValue shows richValue when
     * it is present.
     */
    public class ValueRow extends RecordRow {
        public final String value;
        public final Spanned richValue;
        public final boolean showEstimate;
        /**
         * Not final, so the row builder can turn it off for the last row of a section after
         * construction.
         */
        public boolean showSeparator = true;

        public ValueRow(String text, String value) {
            // Both String shortcuts delegate to the four-argument String constructor, so empty
            // values still become "No Record".
            this(text, value, false, false);
        }

        /**
         * The boolean shortcuts map true to "Yes" and false to "No" and never show the estimate
         * badge.
         */
        public ValueRow(String text, boolean value) {
            this(text, value ? "Yes" : "No", false, false);
        }

        public ValueRow(String text, String value, boolean updated) {
            this(text, value, updated, false);
        }

        public ValueRow(String text, boolean value, boolean updated) {
            this(text, value ? "Yes" : "No", updated, false);
        }

        /**
         * A rich value is shown as given, with no "No Record" substitution; callers build that
         * text themselves, as land and floor area do.
         */
        public ValueRow(String text, Spanned value, boolean updated) {
            super(updated ? text + " *" : text);
            this.value = null;
            this.richValue = value;
            this.showEstimate = false;
        }

        public ValueRow(String text, int value, boolean updated) {
            super(updated ? text + " *" : text);
            // An int of 0 counts as missing data, so a real zero also displays "No Record".
            this.value = value == 0 ? "No Record" : String.valueOf(value);
            this.richValue = null;
            this.showEstimate = false;
        }

        public ValueRow(String text, int value, boolean updated, boolean estimate) {
            super(updated ? text + " *" : text);
            this.value = value == 0 ? "No Record" : String.valueOf(value);
            this.richValue = null;
            this.showEstimate = estimate;
        }

        public ValueRow(String text, double value, boolean updated, boolean estimate) {
            super(updated ? text + " *" : text);
            // For doubles, NaN marks missing data instead of 0, and 0.0 is formatted like any
            // other number.
            this.value = Double.isNaN(value) ? "No Record" : TextFormatter.formatNumber(value);
            this.richValue = null;
            this.showEstimate = estimate;
        }

        public ValueRow(String text, String value, boolean updated, boolean estimate) {
            super(updated ? text + " *" : text);
            // Null or empty gives "No Record". Otherwise underscores become spaces before
            // TextFormatter.capitalize, so "brick_and_tile" is passed on as "brick and tile".
            this.value = TextUtils.isEmpty(value) ? "No Record" : TextFormatter.capitalize(value.replace("_", " "));
            this.richValue = null;
            this.showEstimate = estimate;
        }
    }

    /**
     * Used for section titles and the footer, and bound by its text only.
     */
    public class HeaderRow extends RecordRow {
        public HeaderRow(String text) {
            super(text);
        }
    }

    public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.RowViewHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 while rows is null, which covers the gap between onViewCreated and
            // onActivityCreated.
            return rows != null
                    ? rows.size()
                    : 0;
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        // The view type is the layout resource of the row
        public RowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while leaving RecyclerView to add the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            RecordRow row = rows.get(position);
            // Every row that is not a HeaderRow uses the value layout, which must contain the
            // estimate, value and separator views that bindValue uses.
            if (row instanceof HeaderRow) return R.layout.item_recycler_view_property_data_header;
            return R.layout.item_recycler_view_property_data;
        }

        public void bindRow(RowViewHolder holder, int position) {
            RecordRow row = rows.get(position);
            if (row instanceof HeaderRow) {
                holder.bindHeader((HeaderRow) row);
            } else if (row instanceof ValueRow) {
                holder.bindValue((ValueRow) row);
            }
        }

        public class RowViewHolder extends RecyclerView.ViewHolder {

            protected TextView titleView;
            protected TextView estimateView;
            protected TextView valueView;
            protected View separatorView;

            public RowViewHolder(View view) {
                super(view);
                // All four lookups run for both layouts. bindHeader touches only titleView, so the
                // header layout needs only that view.
                titleView = view.findViewById(R.id.text_view_title);
                estimateView = view.findViewById(R.id.text_view_estimate);
                valueView = view.findViewById(R.id.text_view_value);
                separatorView = view.findViewById(R.id.separator);
            }

            protected void bindHeader(HeaderRow row) {
                titleView.setText(row.text);
            }

            protected void bindValue(ValueRow row) {
                titleView.setText(row.text);

                // GONE rather than INVISIBLE, so a row without an estimate reserves no space for
                // the badge.
                estimateView.setVisibility(row.showEstimate ? View.VISIBLE : View.GONE);

                // Every view is set on each bind, so a recycled holder carries no text or
                // visibility over from the row it showed before.
                if (row.richValue != null) {
                    valueView.setText(row.richValue);
                } else {
                    valueView.setText(row.value);
                }

                // Hidden only on the last row of each section, which was marked while the rows
                // were built.
                separatorView.setVisibility(row.showSeparator ? View.VISIBLE : View.GONE);
            }
        }
    }
}
