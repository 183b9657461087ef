/*
 * Drives the address search screen. Input from a search view and two toggle switches goes to an
 * AddressSearchViewModel, and the view model's state stream flows back into a BehaviorSubject that
 * the list reads from directly. The subject starts with an empty AddressSearchState, so the
 * adapter always has a value to read, and each state that arrives while the fragment is started
 * refreshes the whole list on the main thread. List rows are typed by their row class; each class
 * maps to one holder type, whose clicks set the query, suburb or a toggle, save or clear history,
 * or open property details. A location is requested through LocationHelper whenever the
 * current-location flag turns on, and permission prompts come back through
 * onRequestPermissionsResult.
 */
package nz.co.selvevan.agent.android.addresssearch;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import com.kyleduo.switchbutton.SwitchButton;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.SortOption;
import nz.co.selvevan.agent.android.helpers.LocationHelper;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;

public class AddressSearchFragment extends BaseFragment {

    /**
     * Set in onActivityCreated; the listeners and click handlers below call it and rely on that
     * having happened.
     */
    private AddressSearchViewModel viewModel;
    /**
     * Kept so that a history click can fill in and submit the query.
     */
    private SearchView searchView;
    /**
     * The adapter holds no rows of its own and reads them from searchSubject on each call.
     */
    private RecyclerViewAdapter adapter;
    /**
     * Created in onActivityCreated with a callback that either feeds locations to the view model
     * or asks for permission.
     */
    private LocationHelper locationHelper;

    // Rx objects
    private final BehaviorSubject<AddressSearchState> searchSubject = BehaviorSubject.createDefault(new AddressSearchState());
    /**
     * Holds the two onStart observers plus any subscriptions started by clicks; all of them are
     * cleared in onStop.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and that is where the search view is
        // set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_address_search, container, false);

        // Setup recycler view
        adapter = new RecyclerViewAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The divider follows the list's vertical orientation, and its drawable is then replaced
        // with the app's own horizontal divider.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.recycler_view_divider_horizontal));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = getViewModel(AddressSearchViewModel.class);

        // onLocationReceived passes the fix to the view model. onPermissionDenied asks for fine
        // location, and the user's answer returns through onRequestPermissionsResult below.
        LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                viewModel.setLocation(location);
            }

            @Override
            public void onPermissionDenied() {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permissions, LocationHelper.REQUEST_CODE_LOCATION);
            }
        };
        // Once the helper exists, the view model's state stream is subscribed straight into
        // searchSubject. That subscription is not held in disposables, so the subject keeps the
        // latest state between onStop and onStart.
        locationHelper = new LocationHelper(getActivity(), locationCallback);

        //  Setup observables
        viewModel.getState().subscribe(searchSubject);
    }

    @Override
    public void onStart() {
        // Both observers are added on every start and removed in onStop. Because searchSubject
        // replays its latest state, each start refreshes the list at once.
        super.onStart();

        // Observe state changes
        disposables.add(searchSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAddressesChanged)
        );
        // This passes only changes of the current-location flag. The replayed state goes through a
        // new distinctUntilChanged each time, so a flag that is already on triggers one location
        // request after each start. Example: states whose flags run false, true, true, false, true
        // request a location twice.
        disposables.add(searchSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(AddressSearchState::isCurrentLocation)
                .distinctUntilChanged()
                .subscribe(this::onLocationEnabled)
        );
    }

    /**
     * The state argument goes unused: the adapter reads searchSubject, which holds this state or a
     * newer one, and notifyDataSetChanged rebinds every row.
     */
    private void onAddressesChanged(AddressSearchState state) throws Exception {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a change to true acts; turning the flag off issues no request here.
     */
    private void onLocationEnabled(Boolean currentLocation) throws Exception {
        if (currentLocation) {
            locationHelper.requestLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() rather than dispose() keeps the container usable for the next onStart. It also
        // disposes any history-clear or address-save subscription still held.
        disposables.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchMenu = menu.findItem(R.id.action_search_menu);
        // The action view is expanded immediately, so the search field is open when the screen
        // appears.
        searchMenu.expandActionView();
        searchView = (SearchView) searchMenu.getActionView();

        // getExtras() must not return null, so the activity has to be launched with at least one
        // extra; only the hint key itself may be absent.
        String hint = getActivity().getIntent().getExtras().getString("search_view_hint");
        if (hint != null) {
            searchView.setQueryHint(hint);
        }

        // Losing focus closes the whole screen.
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the SearchView run its default submit handling after the
                // query is passed on.
                viewModel.setQuery(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke updates the query, so the view model sees each partial string;
                // returning true marks the change as handled.
                viewModel.setQuery(s);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // Close the screen when the search view loses focus
        if (!hasFocus) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // LocationHelper reports whether the result belonged to its own request; any other result
        // goes to the default handling.
        if (!locationHelper.onPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // RecyclerViewAdapter
    ///////////////////////////////////////////////////////////////////////////

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {

        /**
         * View types are the hash codes of row classes, matched here against getItemViewType. Both
         * address row kinds share AddressViewHolder, and the two toggle rows share one switch
         * layout but get different holders. A row class not listed here throws
         * IllegalArgumentException, so a new row class needs a branch and a holder here.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            if (viewType == AddressSearchState.SurroundingSuburbsToggleRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_switch, parent, false);
                return new RecyclerViewAdapter.SurroundingSuburbsSwitchViewHolder(view);
            }

            if (viewType == AddressSearchState.CurrentLocationToggleRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_switch, parent, false);
                return new RecyclerViewAdapter.CurrentLocationSwitchViewHolder(view);
            }

            // Header view holder
            if (viewType == AddressSearchState.HeaderRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_header, parent, false);
                return new RecyclerViewAdapter.HeaderViewHolder(view);
            }

            // Clear view holder
            if (viewType == AddressSearchState.SelectedSuburbRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_header, parent, false);
                return new RecyclerViewAdapter.ClearViewHolder(view);
            }

            // Clear history view holder
            if (viewType == AddressSearchState.HistoryHeaderRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_header, parent, false);
                return new RecyclerViewAdapter.ClearHistoryViewHolder(view);
            }

            // Address view holder
            if (viewType == AddressSearchState.AddressRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_address, parent, false);
                return new RecyclerViewAdapter.AddressViewHolder(view);
            }

            // Address history view holder
            if (viewType == AddressSearchState.AddressHistoryRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_address, parent, false);
                return new RecyclerViewAdapter.AddressViewHolder(view);
            }

            // Suburb view holder
            if (viewType == AddressSearchState.SuburbRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_suburb, parent, false);
                return new RecyclerViewAdapter.SuburbViewHolder(view);
            }

            // Title view holder
            if (viewType == AddressSearchState.MessageRow.class.hashCode()) {
                // Inflate item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_address_search_message, parent, false);
                return new RecyclerViewAdapter.TitleViewHolder(view);
            }

            throw new IllegalArgumentException("Unexpected AddressSearchFragment.RecyclerViewAdapter viewType");
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Binding, counting and typing each read the subject's value at the moment of the call
            // rather than a stored copy.
            AddressSearchState state = searchSubject.getValue();
            AddressSearchState.ListRow row = state.getItems().get(position);
            holder.bind(row);
        }

        @Override
        public int getItemViewType(int position) {
            AddressSearchState state = searchSubject.getValue();
            AddressSearchState.ListRow row = state.getItems().get(position);
            // Example: every SuburbRow yields the same type, SuburbRow.class.hashCode(), so suburb
            // holders are recycled only among suburb rows.
            return row.getClass().hashCode();
        }

        @Override
        public int getItemCount() {
            AddressSearchState state = searchSubject.getValue();
            // Before the view model's first emission, the count comes from the subject's default
            // empty state.
            return state.getItems().size();
        }

        ///////////////////////////////////////////////////////////////////////////
        // ItemViewHolders
        ///////////////////////////////////////////////////////////////////////////

        abstract class ItemViewHolder extends RecyclerView.ViewHolder {
            ItemViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Binds the {@link nz.co.selvevan.agent.android.addresssearch.AddressSearchState.ListRow} to the {@code holder}.
             *
             * @param row The row to bind
             */
            public abstract void bind(AddressSearchState.ListRow row);
        }

        private class SurroundingSuburbsSwitchViewHolder extends RecyclerViewAdapter.BaseSwitchViewHolder {

            SurroundingSuburbsSwitchViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // The base class sets the title and checked state before the listener is chosen.
                super.bind(row);

                // Configure click listener
                if (row instanceof AddressSearchState.SurroundingSuburbsToggleRow) {
                    // Only a surrounding-suburbs row gets the listener, which sends user changes
                    // to setSurroundingSuburbs; any other row detaches it.
                    switchButton.setOnCheckedChangeListener(this::onSwitchChanged);
                } else {
                    switchButton.setOnCheckedChangeListener(null);
                }
            }

            private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.setSurroundingSuburbs(isChecked);
            }
        }

        private class CurrentLocationSwitchViewHolder extends RecyclerViewAdapter.BaseSwitchViewHolder {

            CurrentLocationSwitchViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                super.bind(row);

                // Configure click listener
                if (row instanceof AddressSearchState.CurrentLocationToggleRow) {
                    // This forwards user toggles to setCurrentLocation. The fragment requests a
                    // location only when a later state reports isCurrentLocation as true.
                    switchButton.setOnCheckedChangeListener(this::onCurrentLocationSwitchChanged);
                } else {
                    switchButton.setOnCheckedChangeListener(null);
                }
            }

            private void onCurrentLocationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.setCurrentLocation(isChecked);
            }
        }

        /**
         * Shared by both toggle holders; any ToggleRow supplies the title resource and the enabled
         * flag.
         */
        private abstract class BaseSwitchViewHolder extends RecyclerViewAdapter.ItemViewHolder {
            TextView titleView;
            SwitchButton switchButton;

            BaseSwitchViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
                switchButton = itemView.findViewById(R.id.switch_button);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.ToggleRow) {
                    AddressSearchState.ToggleRow toggle = (AddressSearchState.ToggleRow) row;
                    switchButton.setChecked(toggle.isEnabled());
                    titleView.setText(toggle.getTitleRes());
                } else {
                    // Rows that are not toggles get an empty title and an unchecked switch, so a
                    // recycled holder shows nothing stale.
                    titleView.setText("");
                    switchButton.setChecked(false);
                }
            }
        }

        private class HeaderViewHolder extends RecyclerViewAdapter.ItemViewHolder {
            TextView titleView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.HeaderRow) {
                    AddressSearchState.HeaderRow header = (AddressSearchState.HeaderRow) row;
                    // Header titles come from string resources and are upper-cased in the device's
                    // default locale.
                    String text = itemView.getContext().getString(header.getTitleRes()).toUpperCase();
                    titleView.setText(text);
                } else {
                    titleView.setText("");
                }
            }
        }

        private class ClearViewHolder extends RecyclerViewAdapter.HeaderViewHolder {
            private final Button clearButton;

            ClearViewHolder(View itemView) {
                super(itemView);

                clearButton = itemView.findViewById(R.id.button_clear);
                // The shared header layout carries the clear button, and this holder makes it
                // visible.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.SelectedSuburbRow) {
                    AddressSearchState.SelectedSuburbRow header = (AddressSearchState.SelectedSuburbRow) row;
                    // The title is the suburb's own label, upper-cased, rather than a string
                    // resource.
                    titleView.setText(header.getSuburb().getLabel().toUpperCase());

                    // Configure click listener
                    clearButton.setOnClickListener(this::onClearClick);
                } else {
                    titleView.setText("");
                    clearButton.setOnClickListener(null);
                }
            }

            private void onClearClick(View view) {
                // Clearing sends an empty SortOption rather than null.
                viewModel.setSuburb(SortOption.createEmpty());
            }
        }

        private class ClearHistoryViewHolder extends RecyclerViewAdapter.HeaderViewHolder {
            private final Button clearButton;

            ClearHistoryViewHolder(View itemView) {
                super(itemView);

                clearButton = itemView.findViewById(R.id.button_clear);
                // Shown for the history header so the user can clear saved addresses.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.HistoryHeaderRow) {
                    AddressSearchState.HistoryHeaderRow header = (AddressSearchState.HistoryHeaderRow) row;
                    String text = itemView.getContext().getString(header.getTitleRes()).toUpperCase();
                    titleView.setText(text);

                    // Configure click listener
                    clearButton.setOnClickListener(this::onClearHistoryClick);
                } else {
                    titleView.setText("");
                    clearButton.setOnClickListener(null);
                }
            }

            private void onClearHistoryClick(View view) {
                // This runs on the io scheduler and is added to disposables, so onStop disposes it
                // if it has not finished.
                disposables.add(viewModel.clearHistory()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(this::ignoreError)
                        .subscribe()
                );
            }

            private void ignoreError(Throwable error) throws Exception {
                // Errors are ignored
            }
        }

        private class AddressViewHolder extends RecyclerViewAdapter.ItemViewHolder {

            TextView titleView;

            AddressViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.AddressRow) {
                    AddressSearchState.AddressRow address = (AddressSearchState.AddressRow) row;
                    titleView.setText(address.getText());
                } else {
                    titleView.setText("");
                }

                // Configure click listener
                if (row instanceof AddressSearchState.AddressHistoryRow) {
                    AddressSearchState.AddressHistoryRow history = (AddressSearchState.AddressHistoryRow) row;
                    itemView.setOnClickListener(view -> onSuggestionClick(history, view));
                } else if (row instanceof AddressSearchState.AddressRow) {
                    itemView.setOnClickListener(view -> onAddressClick(row, view));
                } else {
                    itemView.setOnClickListener(null);
                }
            }

            private void onSuggestionClick(AddressSearchState.AddressHistoryRow history, View view) {
                // Passing true submits as well as fills the field, which fires onQueryTextSubmit,
                // so the view model also receives the history text as its query.
                searchView.setQuery(history.getText(), true);

                Intent intent = new Intent(getContext(), PropertyDetailsActivity.class);
                // The history entry's stored address is passed on, and unlike a fresh address
                // click, nothing is saved again.
                intent.putExtra("address", history.getAddress());
                startActivity(intent);
            }

            /**
             * Opens property details for the address first, then saves the address through
             * saveAddress on the io scheduler, with the subscription held in disposables.
             */
            private void onAddressClick(AddressSearchState.ListRow row, View view) {
                AddressSearchState.AddressRow address = (AddressSearchState.AddressRow) row;

                Intent intent = new Intent(getContext(), PropertyDetailsActivity.class);
                intent.putExtra("address", address.getAddress());
                startActivity(intent);

                // Save address in background
                disposables.add(viewModel.saveAddress(address.getAddress())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(this::ignoreError)
                        .subscribe()
                );
            }

            private void ignoreError(Throwable error) throws Exception {
                // Errors are ignored
            }
        }

        private class SuburbViewHolder extends RecyclerViewAdapter.ItemViewHolder {
            TextView titleView;

            SuburbViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.SuburbRow && ((AddressSearchState.SuburbRow) row).getSuburb() != null) {
                    AddressSearchState.SuburbRow suburbRow = (AddressSearchState.SuburbRow) row;
                    SortOption suburb = suburbRow.getSuburb();
                    titleView.setText(suburb.getLabel());

                    // Configure click handler
                    itemView.setOnClickListener(view -> onSuburbClick(suburb, view));
                } else {
                    titleView.setText("");
                    itemView.setOnClickListener(null);
                }
            }

            private void onSuburbClick(SortOption suburb, View view) {
                // The selection goes to the view model, and the state it then emits decides what
                // the list shows next.
                viewModel.setSuburb(suburb);
            }
        }

        private class TitleViewHolder extends RecyclerViewAdapter.ItemViewHolder {
            TextView titleView;

            TitleViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
            }

            @Override
            public void bind(AddressSearchState.ListRow row) {
                // Configure view
                if (row instanceof AddressSearchState.MessageRow) {
                    AddressSearchState.MessageRow message = (AddressSearchState.MessageRow) row;
                    // Message rows carry a string resource id that is set directly, with no case
                    // change.
                    titleView.setText(message.getMessageRes());
                } else {
                    titleView.setText("");
                }
            }
        }
    }
}
