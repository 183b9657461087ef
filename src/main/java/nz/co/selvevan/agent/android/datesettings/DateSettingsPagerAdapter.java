package nz.co.selvevan.agent.android.datesettings;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nz.co.selvevan.agent.android.R;

/**
 * Serves the given fragments as pager pages, titled from the date_setting_tabs string array.
 */
public class DateSettingsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] tabTitles;
    private Context context;

    /*package*/ DateSettingsPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
        // The title array needs at least as many entries as there are fragments. Otherwise getPageTitle()
        // fails for the extra positions.
        this.tabTitles = this.context.getResources().getStringArray(R.array.date_setting_tabs);
    }

    // fragment shown for the given tab
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // number of tabs
    @Override
    public int getCount() {
        return fragments.size();
    }

    // title of the given tab
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
