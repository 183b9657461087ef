/*
 * Hosts the agent's dashboard: a toolbar with a search view, a fragment container whose back stack
 * sets the title and the up button, and an end-side drawer whose rows come from a fixed position
 * table. onCreate wires the observers. The agent profile fills the drawer header, and three
 * navigation events from a shared navigation view model open the stats or listings activities,
 * passing any date pair as an HMDateRange extra. Drawer taps either switch sections through
 * showSection, which trims the back stack and then calls showFragment, or start other activities.
 * Two of those taps first wait on view model LiveData and then finish this activity. A local
 * broadcast receiver, live between onStart and onStop, shows a dialog when the token expires.
 */
package nz.co.selvevan.agent.android.agentdashboard;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.HMNavigationViewModel;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.addresssearch.AddressSearchActivity;
import nz.co.selvevan.agent.android.admindashboard.AdminDashboardActivity;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.fragments.ContactUsFragment;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.repository.UserSession;
import nz.co.selvevan.agent.android.fullprofileviewstats.FullProfileViewStatsActivity;
import nz.co.selvevan.agent.android.fullprofileviewstats.FullProfileViewStatsFragment;
import nz.co.selvevan.agent.android.helpers.DialogHelper;
import nz.co.selvevan.agent.android.intro.IntroActivity;
import nz.co.selvevan.agent.android.listings.ListingListActivity;
import nz.co.selvevan.agent.android.listings.ListingListFragment;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.mydashboard.MyDashboardFragment;
import nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivity;
import nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsFragment;
import nz.co.selvevan.agent.android.stats.MyStatsFragment;

public class AgentDashboardActivity extends BaseActivity {

    /**
     * Assigned in onCreate after the adapter is attached, yet read by the adapter's getItemCount
     * and getMenuItemId. This works because setAdapter only requests a layout, and the list is
     * measured after onCreate returns.
     */
    private AgentDashboardViewModel viewModel;

    private ImageView profileImageView;
    private TextView nameTextView;
    private RecyclerView menuRecyclerView;
    private DrawerLayout drawerLayout;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_dashboard);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchView = (SearchView) toolbar.findViewById(R.id.search_view);
        // A tap anywhere on the collapsed search view un-iconifies it, so the query field opens,
        // not just the icon.
        searchView.setOnClickListener(this::expandSearch);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        profileImageView = (ImageView) findViewById(R.id.image_view_profile);
        nameTextView = (TextView) findViewById(R.id.text_view_name);
        menuRecyclerView = (RecyclerView) drawerLayout.findViewById(R.id.recycler_view_menu);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.setAdapter(new MenuAdapter());

        // Only a fresh start adds the dashboard fragment. After recreation the fragment manager
        // restores the container and back stack itself, and adding here would push a second
        // dashboard entry.
        if (savedInstanceState == null) {
            // This becomes back stack entry one, named with the dashboard title. onBackPressed
            // finishes the activity when only this entry is left, and clearBackStack(false) pops
            // down to it.
            showFragment(new MyDashboardFragment(), getString(R.string.my_dashboard));
        }

        viewModel = getViewModel(AgentDashboardViewModel.class);
        // The activity is the lifecycle owner, so header updates arrive only while it is started
        // and stop after it is destroyed.
        viewModel.getAgentProfile().observe(this, new Observer<Resource<Agent>>() {
            @Override
            public void onChanged(@Nullable Resource<Agent> agentResource) {
                updateProfile(agentResource);
            }

            public void updateProfile(@Nullable Resource<Agent> agentResource) {
                // Loading, error and empty results leave the header unchanged; only a successful
                // load that carries an agent updates it.
                if (agentResource != null && agentResource.getStatus() == Status.SUCCESS && agentResource.getData() != null) {
                    String imageUrl = agentResource.getData().getProfileImageUrl();
                    // A null or empty URL shows the placeholder drawable, so an agent without a
                    // photo never keeps an earlier image.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        Glide.with(AgentDashboardActivity.this).load(imageUrl).into(profileImageView);
                    }
                    else {
                        profileImageView.setImageResource(R.drawable.agent_placeholder);
                    }
                    nameTextView.setText(agentResource.getData().getName());
                }
            }
        });

        HMNavigationViewModel navigationViewModel = getViewModel(HMNavigationViewModel.class);
        // Each of these three observers turns a navigation event into an activity launch plus a
        // tracked agent click action, with a label that differs per target screen.
        navigationViewModel.getOpenProfileViews().observe(this, new Observer<HMDatePair>() {
            @Override
            public void onChanged(@Nullable HMDatePair hmDatePair) {
                openProfileViewStats(hmDatePair);
            }

            public void openProfileViewStats(@Nullable HMDatePair hmDatePair) {
                Intent intent = new Intent(getContext(), ProfileViewStatsActivity.class);
                // A null pair still launches the stats screen, just without the date range extra.
                if (hmDatePair != null) {
                    Pair<Date, Date> dates = new Pair<>(hmDatePair.getStartDate(), hmDatePair.getEndDate());
                    // The range takes the pair's start and end dates in that order and is sent
                    // under the key extra_key_date_range, the same key the full profile views
                    // observer uses.
                    HMDateRange hmDateRange = new HMDateRange(dates, null);
                    intent.putExtra("extra_key_date_range", hmDateRange);
                }

                startActivity(intent);
                UserActionReporter.getInstance().trackAction(AgentDashboardActivity.this, "agent", "click", "ProfileViews");
            }
        });
        navigationViewModel.getOpenFullProfileViews().observe(this, new Observer<HMDatePair>() {
            @Override
            public void onChanged(@Nullable HMDatePair hmDatePair) {
                openFullProfileViewStats(hmDatePair);
            }

            public void openFullProfileViewStats(@Nullable HMDatePair hmDatePair) {
                Intent intent = new Intent(getContext(), FullProfileViewStatsActivity.class);
                if (hmDatePair != null) {
                    Pair<Date, Date> dates = new Pair<>(hmDatePair.getStartDate(), hmDatePair.getEndDate());
                    HMDateRange hmDateRange = new HMDateRange(dates, null);
                    intent.putExtra("extra_key_date_range", hmDateRange);
                }

                startActivity(intent);
                UserActionReporter.getInstance().trackAction(AgentDashboardActivity.this, "agent", "click", "FullProfileViews");
            }
        });
        navigationViewModel.getOpenListings().observe(this, new Observer<HMDatePair>() {
            @Override
            public void onChanged(@Nullable HMDatePair hmDatePair) {
                openListings(hmDatePair);
            }

            // The date pair is ignored here, so the listings screen always starts with no extra.
            public void openListings(@Nullable HMDatePair hmDatePair) {
                Intent intent = new Intent(getContext(), ListingListActivity.class);
                startActivity(intent);
                UserActionReporter.getInstance().trackAction(AgentDashboardActivity.this, "agent", "click", "TotalListingViews");
            }
        });

    }

    /**
     * Bound as a method reference in onCreate, it opens the query field on a tap anywhere on the
     * view.
     */
    private void expandSearch(View view) {
        searchView.setIconified(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop keep the receiver active only while the
        // activity is visible. A local broadcast sent while it is stopped reaches no receiver here
        // and shows no dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenExpirationReceiver, new IntentFilter("HANDLER_TOKEN_EXPIRATION"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenExpirationReceiver);
    }

    private BroadcastReceiver tokenExpirationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The button listener has an empty body, so the receiver takes no action beyond
            // showing the message.
            DialogHelper.showConfirmDialog(getContext(), R.string.error_token_expiration, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, -1, null);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the drawer from the end edge, the same edge the adapter's onClick closes.
        if (id == R.id.action_slide_menu) {
            drawerLayout.openDrawer(Gravity.END);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // When only the dashboard entry is left, finishing avoids popping it, which would leave
        // the container empty.
        if (fm.getBackStackEntryCount() == 1) {
            finish();
        }
        else {
            super.onBackPressed();
            // super.onBackPressed pops the top entry at once, so the count read here already
            // excludes it. For example, with 3 entries the pop leaves 2, and the title becomes the
            // name of the entry at index 1. That name is the title showFragment gave to
            // addToBackStack.
            setTitle(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            // Recomputes the up button for the smaller stack.
            refreshToolbar();
        }
    }

    public void openPropertySearch() {
        startAddressSearch(R.string.search_property);
    }

    /**
     * hint is a string resource id, resolved to text before it is sent as the search_view_hint
     * extra.
     */
    public void startAddressSearch(int hint) {
        Intent intent = new Intent(getContext(), AddressSearchActivity.class);
        intent.putExtra("search_view_hint", getString(hint));
        startActivity(intent);
    }

    /**
     * menuTitle is both the toolbar title and the switch key. An id with no case still sets the
     * title, but it shows no fragment and leaves the back stack alone.
     */
    public void showSection(int menuTitle) {
        setTitle(menuTitle);
        Fragment fragment = null;
        // Each case pops to the dashboard before the push, so a section always sits directly above
        // it. With entries dashboard, stats and listings, choosing contact us pops down to
        // dashboard and then pushes contact us, which gives 2 entries and shows the up button.
        switch (menuTitle) {
            case R.string.my_stats:
                fragment = new MyStatsFragment();
                clearBackStack(false);
                break;
            case R.string.profile_views:
                fragment = new ProfileViewStatsFragment();
                clearBackStack(false);
                break;
            case R.string.full_profile_views:
                fragment = new FullProfileViewStatsFragment();
                clearBackStack(false);
                break;
            case R.string.feature_a_listing:
                // Feature a listing reuses the listing list with nonFeaturedOnly set to true,
                // while property listings uses it with no arguments.
                ListingListFragment listingListFragment = new ListingListFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("nonFeaturedOnly", true);
                listingListFragment.setArguments(arguments);
                fragment = listingListFragment;
                clearBackStack(false);
                break;
            case R.string.property_listings:
                fragment = new ListingListFragment();
                clearBackStack(false);
                break;
            case R.string.contact_us:
                fragment = new ContactUsFragment();
                clearBackStack(false);
                break;
        }

        if (fragment != null) {
            // Hidden whenever a section is shown. No code in this class makes it visible again,
            // though getSearchView exposes it.
            searchView.setVisibility(View.GONE);
            showFragment(fragment, getString(menuTitle));
        }

    }

    // Pops the back stack down to its first entry, or empties it when resetFirst is set.
    private void clearBackStack(boolean resetFirst) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // If getBackStackEntryCount() returns 4 and resetFirst is false, popBackStack() runs three
        // times (i = 4, 3, 2); with resetFirst true it runs four times.
        for (int i = supportFragmentManager.getBackStackEntryCount(), len = (resetFirst ? 0 : 1); i > len; i--) {
            supportFragmentManager.popBackStack();
        }
        // refreshToolbar runs the queued pops first, so the up button reflects the trimmed stack.
        refreshToolbar();
    }

    public void showFragment(Fragment fragment, String title) {
        showFragment(fragment, title, null);
    }

    public void showFragment(Fragment fragment, String title, View sharedElement) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // The title serves as both the fragment tag and, below, the back stack name that
        // onBackPressed reads to restore the toolbar title.
        fragmentTransaction.replace(R.id.fragment_container, fragment, title);
        if (sharedElement != null) {
            // The shared element is keyed by its own transition name, so the view needs one set
            // for the transition to pair up.
            fragmentTransaction.addSharedElement(sharedElement, ViewCompat.getTransitionName(sharedElement));
        }
        fragmentTransaction.addToBackStack(title);
        // commit only queues the transaction. refreshToolbar executes it straight away, so the new
        // entry is counted when the up button is set.
        fragmentTransaction.commit();
        refreshToolbar();
    }

    private void refreshToolbar() {
        // Without this step the count would miss a just-committed add or still-queued pops. For
        // example, after the first dashboard push it could read 0 instead of 1.
        getSupportFragmentManager().executePendingTransactions();
        // The flag given to the action bar is true only when the back stack holds more than one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 1);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Each row is a position mapped through getMenuItemId. The view type is itself a layout
     * resource id, which onCreateViewHolder inflates directly, and every row shares this adapter
     * as its click listener.
     */
    public class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuItem((MenuViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuViewHolder(parent, viewType);
        }

        public MenuViewHolder createMenuViewHolder(ViewGroup parent, int layoutId) {
            // layoutId is the value returned by getItemViewType for the row.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            view.setOnClickListener(this);
            return new MenuViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // The account header and the sign out rows get their own layouts, and every other row
            // uses the plain menu layout.
            int menuId = getMenuItemId(position);
            if (menuId == R.string.ACCOUNT) {
                return R.layout.item_recycler_view_menu_header;
            }
            else if (menuId == R.string.sign_out) {
                return R.layout.item_recycler_view_menu_signout;
            }
            else {
                return R.layout.item_recycler_view_menu;
            }
        }

        @Override
        public int getItemCount() {
            // Ten fixed rows plus sign out make 11, and admins also get agent search, making 12.
            // For an admin, position 10 is agent search and 11 is sign out; otherwise position 10
            // is sign out.
            return viewModel.isAgentAdmin() ? 12 : 11;
        }

        public void bindMenuItem(MenuViewHolder holder, int position) {
            int menuId = getMenuItemId(position);
            // Only the title is bound. The header row shows the ACCOUNT string the same way.
            holder.titleView.setText(menuId);
        }

        @Override
        public void onClick(View v) {
            int position = menuRecyclerView.getChildLayoutPosition(v);
            int menuId = getMenuItemId(position);
            // Some row ids differ from the section they open: my performance shows my stats, and
            // my listings shows property listings. The ACCOUNT header has no case, so tapping it
            // only closes the drawer.
            switch (menuId) {
                case R.string.my_performance:
                    showSection(R.string.my_stats);
                    break;
                case R.string.contact_us:
                    showSection(menuId);
                    break;
                case R.string.my_listings:
                    showSection(R.string.property_listings);
                    break;
                case R.string.feature_a_listing:
                    showSection(R.string.feature_a_listing);
                    break;
                case R.string.update_a_homesEstimate:
                    // The two search entries open the same address search and differ only in the
                    // hint text.
                    startAddressSearch(R.string.search_property_to_update_estimate);
                    break;
                case R.string.claim_or_create_a_sale:
                    startAddressSearch(R.string.search_property_to_claim_sale);
                    break;
                case R.string.agents_search:
                    // A new observer is attached on every tap and ends at its first SUCCESS with no
                    // agent data, which switches to the admin dashboard and finishes this activity.
                    final LiveData<Resource<Agent>> clearedAgent = viewModel.clearAgent();
                    clearedAgent.observe(AgentDashboardActivity.this, new Observer<Resource<Agent>>() {
                        @Override
                        public void onChanged(@Nullable Resource<Agent> agent) {
                            onAgentCleared(agent);
                        }

                        public void onAgentCleared(@Nullable Resource<Agent> agent) {
                            if (agent != null && agent.getStatus() == Status.SUCCESS && agent.getData() == null) {
                                clearedAgent.removeObserver(this);
                                Intent intent = new Intent(getContext(), AdminDashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    break;
                case R.string.help_centre:
                    // Help, terms and privacy rows hand a fixed web address to whichever app
                    // handles ACTION_VIEW, leaving this activity in place.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deskportal.zoho.com/portal/agencyhelp/kb")));
                    break;
                case R.string.terms_conditions:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://agency.example/terms/")));
                    break;
                case R.string.privacy_policy:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://agency.example/privacy/")));
                    break;
                case R.string.sign_out:
                    // Only a SUCCESS with no session data counts as signed out; the activity then
                    // goes to the intro screen and finishes, and the tap's observer ends.
                    final LiveData<Resource<UserSession>> signOutStatus = viewModel.signOut();
                    signOutStatus.observe(AgentDashboardActivity.this, new Observer<Resource<UserSession>>() {
                        @Override
                        public void onChanged(@Nullable Resource<UserSession> sessionResource) {
                            onSignOutStatus(sessionResource);
                        }

                        public void onSignOutStatus(@Nullable Resource<UserSession> sessionResource) {
                            if (sessionResource != null && sessionResource.getStatus() == Status.SUCCESS && sessionResource.getData() == null) {
                                signOutStatus.removeObserver(this);
                                Intent intent = new Intent(getContext(), IntroActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    break;
            }
            // Runs after every tap, including header taps and taps that later finish the activity.
            drawerLayout.closeDrawer(Gravity.END);
        }

        // The agent search entry only appears for admins, just before sign out.
        private int getMenuItemId(int position) {
            // Positions 0 to 9 are fixed. Any later position maps to agent search only when it is
            // exactly 10 and the user is an admin; otherwise it maps to sign out.
            switch (position) {
                case 0:
                    return R.string.my_performance;
                case 1:
                    return R.string.my_listings;
                case 2:
                    return R.string.feature_a_listing;
                case 3:
                    return R.string.update_a_homesEstimate;
                case 4:
                    return R.string.claim_or_create_a_sale;
                case 5:
                    return R.string.ACCOUNT;
                case 6:
                    return R.string.contact_us;
                case 7:
                    return R.string.help_centre;
                case 8:
                    return R.string.terms_conditions;
                case 9:
                    return R.string.privacy_policy;
                default:
                    if (viewModel.isAgentAdmin() && position == 10) {
                        return R.string.agents_search;
                    }
                    else {
                        return R.string.sign_out;
                    }
            }
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {

            protected LinearLayout layout;
            protected TextView titleView;

            public MenuViewHolder(View view) {
                super(view);
                // bindMenuItem writes titleView for every row, so all three row layouts must
                // contain text_view_title.
                layout = (LinearLayout) view.findViewById(R.id.linear_layout);
                titleView = (TextView) view.findViewById(R.id.text_view_title);
            }
        }
    }
}
