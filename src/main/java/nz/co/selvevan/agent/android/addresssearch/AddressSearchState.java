/*
 * Builds the flat row list for the address search screen from nine combined values. The
 * constructor appends rows in a fixed order: the two toggle rows, the current-location section,
 * search results, the surrounding-suburbs section, then history. Each row is an inner class of
 * this state, so rows can only be created inside it. The view reads getItems and tells rows apart
 * by their subclass.
 */
package nz.co.selvevan.agent.android.addresssearch;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;

public class AddressSearchState {
    private final boolean currentLocation;
    private final List<ListRow> items = new ArrayList<>();
    private final List<HMPropertyAddress> searchResults;

    /**
     * Defaults trace to four rows. queryIsEmpty is true, both toggles are false and every list is
     * empty, so only the two toggles, the history header and the no-searches message are added.
     */
    AddressSearchState() {
        this(true, new ArrayList<>(),
                false,
                false,
                new ArrayList<>(),
                new ArrayList<>(),
                SortOption.createEmpty(),
                new ArrayList<>(),
                new ArrayList<>());
    }

    /**
     * queryIsEmpty is the first combined value, which the view model derives with String::isEmpty, so
     * true means no text entered. Parameter order must match AddressSearchStateCombiner.
     */
    AddressSearchState(boolean queryIsEmpty,
                       List<HMPropertyAddress> searchResults,
                       boolean surroundingSuburbs,
                       boolean currentLocation,
                       List<HMPropertyAddress> addresses,
                       List<SortOption> suburbs,
                       SortOption selectedSuburb,
                       List<HMPropertyAddress> suburbAddresses,
                       List<HMPropertyAddress> favourites) {
        this.searchResults = searchResults;
        this.currentLocation = currentLocation;

        // toggles
        items.add(new SurroundingSuburbsToggleRow(surroundingSuburbs));
        // Both toggle rows are added whatever the inputs are, so items always starts with these
        // two, surrounding suburbs first.
        items.add(new CurrentLocationToggleRow(currentLocation));

        // current location
        if (currentLocation) {
            items.add(new HeaderRow(R.string.address_search_title_currrent_location));
            // An empty address list adds the out-of-range message, so the current-location header
            // never stands alone.
            if (addresses.size() > 0) {
                for (HMPropertyAddress address : addresses) {
                    items.add(new AddressRow(address));
                }
            } else {
                items.add(new MessageRow(R.string.address_search_message_none_in_range));
            }
        }

        // search result, if any
        if (searchResults.size() > 0) {
            // Unlike the other sections, search results have no empty message. With no results,
            // neither the header nor any row is added.
            items.add(new HeaderRow(R.string.address_search_title_search_results));

            for (HMPropertyAddress address : searchResults) {
                items.add(new AddressRow(address));
            }
        }

        // surrounding suburbs, if enabled
        if (surroundingSuburbs) {
            // The selected suburb is compared by equals with a fresh empty option. A match means
            // no suburb is chosen, so the suburb list is shown; otherwise the chosen suburb and
            // its addresses are shown.
            if (selectedSuburb.equals(SortOption.createEmpty())) {
                items.add(new HeaderRow(R.string.address_search_title_header_surrounding_suburbs));
                // The checks run in order, so an empty query wins over an empty suburb list. With
                // no text and no suburbs, the no-entered-search message is shown, not
                // none-in-range.
                if (queryIsEmpty) {
                    items.add(new MessageRow(R.string.address_search_message_no_entered_search));
                } else if (suburbs.size() == 0) {
                    items.add(new MessageRow(R.string.address_search_message_none_in_range));
                } else {
                    for (SortOption suburb : suburbs) {
                        items.add(new SuburbRow(suburb));
                    }
                }
            } else {
                // No HeaderRow is added on this branch; the selected suburb row takes the header's
                // place.
                items.add(new SelectedSuburbRow(selectedSuburb));
                // suburb addresses
                if (suburbAddresses.size() > 0) {
                    for (HMPropertyAddress address : suburbAddresses) {
                        items.add(new AddressRow(address));
                    }
                } else {
                    items.add(new MessageRow(R.string.address_search_message_none_in_range));
                }
            }
        }

        // history
        items.add(new HistoryHeaderRow());
        // The history header is always added. An empty favourites list gets the no-searches
        // message instead of rows.
        if (favourites.size() == 0) {
            items.add(new MessageRow(R.string.address_search_message_no_searches));
        } else {
            for (HMPropertyAddress address : favourites) {
                // AddressHistoryRow shares AddressRow's text and address, but its own type lets
                // the view treat history entries apart from other address rows.
                items.add(new AddressHistoryRow(address));
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that changes it changes this
     * state's rows.
     */
    public List<? extends ListRow> getItems() {
        return items;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    // models

    abstract class ListRow {
    }

    /**
     * Rows are non-static inner classes, so each instance needs an enclosing AddressSearchState,
     * as the constructor supplies.
     */
    class ToggleRow extends ListRow {
        final int titleRes;
        final boolean enabled;

        ToggleRow(int titleRes, boolean enabled) {
            this.titleRes = titleRes;
            this.enabled = enabled;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * The toggle uses a different string resource from the surrounding-suburbs section header
     * added in the constructor.
     */
    class SurroundingSuburbsToggleRow extends ToggleRow {
        SurroundingSuburbsToggleRow(boolean enabled) {
            super(R.string.address_search_title_surrounding_suburbs, enabled);
        }
    }

    /**
     * The current-location toggle and its section header use the same string resource.
     */
    class CurrentLocationToggleRow extends ToggleRow {
        CurrentLocationToggleRow(boolean enabled) {
            super(R.string.address_search_title_currrent_location, enabled);
        }
    }

    class HeaderRow extends ListRow {
        final int titleRes;

        HeaderRow(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    class SelectedSuburbRow extends ListRow {
        final SortOption suburb;

        SelectedSuburbRow(SortOption suburb) {
            this.suburb = suburb;
        }

        public SortOption getSuburb() {
            return suburb;
        }
    }

    /**
     * A distinct type rather than a HeaderRow, so the view can recognise the history header even
     * though it also carries a title resource.
     */
    class HistoryHeaderRow extends ListRow {
        final int titleRes;

        public HistoryHeaderRow() {
            titleRes = R.string.address_search_title_header_history;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    class SuburbRow extends ListRow {
        private final SortOption suburb;

        SuburbRow(SortOption suburb) {
            this.suburb = suburb;
        }

        public SortOption getSuburb() {
            return suburb;
        }
    }

    class AddressRow extends ListRow {
        final String text;
        final HMPropertyAddress address;

        AddressRow(HMPropertyAddress address) {
            // The display text is read from the address once, at construction.
            this.text = address.getAddress();
            this.address = address;
        }

        public String getText() {
            return text;
        }

        public HMPropertyAddress getAddress() {
            return address;
        }
    }

    class MessageRow extends ListRow {
        final int messageRes;

        MessageRow(int messageRes) {
            this.messageRes = messageRes;
        }

        public int getMessageRes() {
            return messageRes;
        }
    }

    class AddressHistoryRow extends AddressRow {
        AddressHistoryRow(HMPropertyAddress address) {
            super(address);
        }
    }
}
