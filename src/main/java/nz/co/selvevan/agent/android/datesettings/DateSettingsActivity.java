/*
 * Hosts the week, month and custom date tabs in a ViewPager, seeds the shown fragment with the
 * incoming range, and returns the chosen range as an activity result. The tab index and an
 * HMDateRange come from saved state or, on first start, from the launching Intent. Both use the
 * same keys that saveState writes, so results and restored state share one format. Tab views and
 * saves are reported to UserActionReporter with a label built from the tab and the parent screen
 * named in the Intent.
 */
package nz.co.selvevan.agent.android.datesettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.datesettings.ranges.CustomRangeSettings;
import nz.co.selvevan.agent.android.datesettings.ranges.MonthRangePresets;
import nz.co.selvevan.agent.android.datesettings.ranges.WeekRangePresets;
import nz.co.selvevan.agent.android.fullprofileviewstats.FullProfileViewStatsFragment;
import nz.co.selvevan.agent.android.listingviewstats.ListingViewStatsFragment;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsFragment;

public class DateSettingsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DateSettingsPagerAdapter pagerAdapter;

    private Pair<Date, Date> topRange;
    private Pair<Date, Date> bottomRange;

    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_setting);

        // Saved state takes precedence over the Intent, so recreating the activity keeps the tab
        // and range the user had rather than the ones passed in.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab_index");
            HMDateRange dateRange = savedInstanceState.getParcelable("date_range");
            if (dateRange != null) {
                topRange = dateRange.getRange();
                bottomRange = dateRange.getCompareRange();
            }
        } else {
            selectedTab = getIntent().getIntExtra("tab_index", 0);
            HMDateRange dateRange = getIntent().getParcelableExtra("date_range");
            if (dateRange != null) {
                topRange = dateRange.getRange();
                bottomRange = dateRange.getCompareRange();
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.date_settings);

        viewPager = (ViewPager) findViewById(R.id.date_setting_pager);
        tabLayout = (TabLayout) findViewById(R.id.date_setting_tabs);


        pagerAdapter = new DateSettingsPagerAdapter(getSupportFragmentManager(), createTabFragments(), this);
        // With three tabs the limit is 2, which keeps every fragment alive. The fragment that
        // saveState queries therefore still has its views.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        // The pager's own view state is left out of the parent's save and restore, so the page
        // shown comes only from selectedTab.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // Selecting a different tab runs onTabSelected, which moves the pager. For example, a
        // tab_index of 2 makes the custom fragment current before it receives the ranges below.
        tabLayout.getTabAt(selectedTab).select();

        // Only the current fragment gets the ranges, and the other tabs start from their defaults.
        // These setters must run before the fragment builds its view, and compare mode is on only
        // when a comparison range exists.
        AbstractDateSettingsFragment fragment = (AbstractDateSettingsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        fragment.setTopRange(topRange);
        fragment.setBottomRange(bottomRange);
        fragment.setCompareEnabled(bottomRange != null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Saving reports a "submit" action, packs the same Bundle used for instance state into
            // the result Intent, and closes the screen.
            trackTabAction(tabLayout.getSelectedTabPosition(), "submit");

            Bundle extra = new Bundle();
            saveState(extra);

            Intent intent = new Intent();
            intent.putExtras(extra);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveState(Bundle bundle) {
        bundle.putInt("tab_index", selectedTab);
        AbstractDateSettingsFragment fragment = (AbstractDateSettingsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        // getCompareRange returns null when the fragment's compare switch is off, so the saved
        // range then has no comparison part.
        HMDateRange range = new HMDateRange(fragment.getTopSelectedRange(), fragment.getCompareRange());
        bundle.putParcelable("date_range", range);
    }

    private List<Fragment> createTabFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The list order must match the labels in trackTabAction (0 is week, 1 is month, 2 is
        // custom) and the tab title array.
        fragments.add(new WeekRangePresets());
        fragments.add(new MonthRangePresets());
        fragments.add(new CustomRangeSettings());
        return fragments;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        trackTabAction(selectedTab, "view");
        viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void trackTabAction(final int tab, final String action) {
        String tabLabel;
        switch (tab) {
            case 0:
                tabLabel = "week";
                break;
            case 1:
                tabLabel = "month";
                break;
            case 2:
                tabLabel = "custom";
                break;
            default:
                // Any other position reports nothing.
                return;
        }

        final String parent = getIntent().getStringExtra("parent_component_name");
        // The parent screen's simple class name picks a prefix, and an unknown or absent parent
        // leaves the bare label. For example, parent ListingViewStatsFragment on tab 1 gives
        // "ListingViews.month".
        if (ProfileViewStatsFragment.class.getSimpleName().equals(parent)) {
            tabLabel = "ProfileViews." + tabLabel;
        } else if (FullProfileViewStatsFragment.class.getSimpleName().equals(parent)) {
            tabLabel = "FullProfileViews." + tabLabel;
        } else if (ListingViewStatsFragment.class.getSimpleName().equals(parent)) {
            tabLabel = "ListingViews." + tabLabel;
        }

        if (tabLabel != null) {
            UserActionReporter.getInstance().trackAction(this, "agent", action, tabLabel);
        }
    }
}
